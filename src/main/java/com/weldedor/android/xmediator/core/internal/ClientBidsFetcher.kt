/*
 * Gathers client-side bids for one handler. It keeps only the partners whose mode is client
 * bidding or client aggregator and whose bid config names the handler's network. It starts one
 * timed request per partner concurrently in the caller's scope, waits for all of them, and
 * flattens the lists into one result list.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class ClientBidsFetcher(
    private val handler: BidRequestHandler,
    private val partners: List<Partner>,
) {
    suspend fun fetch(scope: CoroutineScope): List<BidResult> {
        return partners
            .filter { (it.mode == AdFormatType.CLIENT_BIDDING || it.mode == AdFormatType.CLIENT_AGGREGATOR) && handler.networkName in it.bidConfig.orEmpty() }
            .map { partner -> scope.async { BidRequestWithTimeout(handler, partner).run() } }
            .awaitAll()
            .flatten()
            .let {
                // When the toggle is on, results whose error is InstanceError.Skipped are dropped,
                // while successes and other errors are kept.
                if (XMediatorToggles.filterSkippedClientBids) {
                    it.filter { bidResult -> bidResult.result !is Either.Error || bidResult.result.error !is InstanceError.Skipped }
                } else {
                    it
                }
            }
    }
}
