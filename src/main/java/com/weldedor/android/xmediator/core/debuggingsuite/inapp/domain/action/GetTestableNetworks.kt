/*
 * Names of the networks that can be tested alone, taken from the status service.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService

/** Names of the networks that can be tested alone: those whose adapter is in the app. */
internal class GetTestableNetworks(private val networkStatusService: NetworkStatusService) {
    /**
     * filterIsInstance drops every status that is not Successful. Order follows the service's
     * list, and an empty result means no network can be tested.
     */
    suspend fun execute(): List<String> =
        networkStatusService.getNetworksStatus().filterIsInstance<NetworkStatus.Successful>().map { it.name }
}
