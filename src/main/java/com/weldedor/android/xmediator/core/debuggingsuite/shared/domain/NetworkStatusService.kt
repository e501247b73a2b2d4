/*
 * Produces network statuses by fetching partners from X3MNetworkRepository and passing them to the
 * mapper. Both steps run on the provider's dispatcher.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import kotlinx.coroutines.withContext

internal class NetworkStatusService(
    private val networkRepository: X3MNetworkRepository,
    private val networkStatusMapper: NetworkStatusMapperService,
    private val coroutineDispatchers: DispatcherProvider,
) {
    suspend fun getNetworksStatus(): List<NetworkStatus> {
        return withContext(coroutineDispatchers.dispatcher.value) {
            val partners = networkRepository.getPartners()
            // The mapper's list is returned as it is, with no filtering or sorting here.
            networkStatusMapper.toNetworksStatus(partners)
        }
    }
}
