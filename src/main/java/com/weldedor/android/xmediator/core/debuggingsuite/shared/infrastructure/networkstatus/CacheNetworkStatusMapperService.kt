/*
 * Wraps another NetworkStatusMapperService with a single-entry cache, so statuses are rebuilt only
 * when the partner list differs from the last one seen. A rebuild asks the wrapped service for the
 * partners' statuses and appends what every NetworkStatusProvider returns for the same list, in
 * provider order. The saved partners and the result are plain vars shared across calls, and the
 * work runs on the dispatcher from DispatcherProvider.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusMapperService
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import com.weldedor.android.xmediator.core.internal.Partner
import kotlinx.coroutines.withContext

internal class CacheNetworkStatusMapperService(
    private val networkStatusMapperService: NetworkStatusMapperService,
    private val networkStatusProviders: List<NetworkStatusProvider>,
    private val coroutineDispatchers: DispatcherProvider
) : NetworkStatusMapperService {

    private var savedPartners: List<Partner> = emptyList()
    private var cachedNetworksStatus: List<NetworkStatus> = emptyList()

    override suspend fun toNetworksStatus(
        partners: List<Partner>
    ): List<NetworkStatus> = withContext(coroutineDispatchers.dispatcher.value) {
        // An empty partner list matches the initial empty savedPartners, so before any rebuild it
        // returns the empty cache without asking the mapper or providers.
        if (areSaved(partners)) return@withContext cachedNetworksStatus

        val providersNetworks = networkStatusProviders.flatMap { provider ->
            provider.provideFor(partners)
        }

        cachedNetworksStatus = networkStatusMapperService.toNetworksStatus(partners) + providersNetworks
        // Both fields are assigned only after the mapping finishes, so an exception from the
        // mapper or a provider leaves the previous pair untouched.
        savedPartners = partners
        return@withContext cachedNetworksStatus
    }

    // True when the given list holds the same partners as the saved one, regardless of order.
    private fun areSaved(list: List<Partner>) =
        savedPartners.size == list.size &&
            list.toMutableList()
                .run {
                    // remove drops one equal element per saved partner, so duplicates are counted:
                    // for [A, B, B] against saved [A, A, B], [B] is left and the lists are not
                    // treated as equal.
                    savedPartners.onEach { remove(it) }
                    isEmpty()
                }
}
