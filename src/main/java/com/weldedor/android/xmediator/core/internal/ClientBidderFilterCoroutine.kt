/*
 * Picks the client-side bidders from EventDefaults.adSpaces and fetches their bids. Three passes
 * narrow the list. A partner's mode must be CLIENT_BIDDING or CLIENT_AGGREGATOR, it must have a
 * bidConfig (each missing one is logged as a prebid warning), and that bidConfig must contain the
 * service's appId. The partners that remain go to ClientBidsFetcher with the service's
 * loaderFactory. The fetch runs inside coroutineScope, so execute returns only after its child
 * coroutines finish.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.coroutineScope

internal class ClientBidderFilterCoroutine(
    private val bidderService: ServiceComponents,
) {
    suspend fun execute(): List<BidResult> {
        val adSpaceList = EventDefaults.adSpaces

        // Filter to client-side adSpaces
        val clientFiltered = mutableListOf<Partner>()
        for (adSpace in adSpaceList) {
            val adSpaceType = adSpace.mode
            if (adSpaceType == AdFormatType.CLIENT_BIDDING || adSpaceType == AdFormatType.CLIENT_AGGREGATOR) {
                clientFiltered.add(adSpace)
            }
        }

        // Keep only bidders that have a bidConfig, warning about the rest
        val bidConfigFiltered = mutableListOf<Partner>()
        for (adSpace in clientFiltered) {
            val bidConfig = adSpace.bidConfig
            if (bidConfig == null) {
                XMediatorLogger.warning(Category.prebid) { formatMessage(adSpace) }
            } else {
                bidConfigFiltered.add(adSpace)
            }
        }

        // Only keep bidders configured for this appId
        val appId = bidderService.appId
        val finalFilteredList = mutableListOf<Partner>()
        for (adSpace in bidConfigFiltered) {
            // The !! cannot throw here, because the previous pass kept only partners whose
            // bidConfig was non-null.
            if (adSpace.bidConfig!!.containsKey(appId)) {
                finalFilteredList.add(adSpace)
            }
        }

        val fetcher = ClientBidsFetcher(bidderService.loaderFactory, finalFilteredList)
        return coroutineScope { fetcher.fetch(this) }
    }

    companion object {
        private fun formatMessage(adSpace: Partner): String {
            val adSpaceName = adSpace.name
            return "No bidConfig found for client bidder: $adSpaceName"
        }
    }
}
