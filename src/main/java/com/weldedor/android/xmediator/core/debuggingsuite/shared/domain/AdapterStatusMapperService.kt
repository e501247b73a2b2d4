/*
 * Declares the one suspending call that turns adapter information into an adapter status;
 * ReflectionNetworkStatusMapperService calls it once per partner.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterInformation
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterStatus

/** Tells whether an adapter is in the app and with which versions. */
internal interface AdapterStatusMapperService {
    suspend fun mapStatus(adapterInformation: AdapterInformation): AdapterStatus
}
