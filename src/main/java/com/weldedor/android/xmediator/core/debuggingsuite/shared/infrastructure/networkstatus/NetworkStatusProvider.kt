/*
 * Suspending source of extra NetworkStatus entries for a partner list; the caching mapper appends
 * each provider's output after its main mapping.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.internal.Partner

internal interface NetworkStatusProvider {
    suspend fun provideFor(partners: List<Partner>): List<NetworkStatus>
}
