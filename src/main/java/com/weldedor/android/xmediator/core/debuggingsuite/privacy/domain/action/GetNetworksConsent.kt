/*
 * Hands the consent service's network status flow to the privacy screens unchanged, adding no
 * mapping, caching or threading of its own.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsentService
import kotlinx.coroutines.flow.Flow

/** The networks of the app, grouped by the consent the CMP gave their vendor ids. */
internal class GetNetworksConsent(private val networksConsentService: NetworksConsentService) {
    fun execute(): Flow<NetworksConsent> = networksConsentService.getNetworksStatus()
}
