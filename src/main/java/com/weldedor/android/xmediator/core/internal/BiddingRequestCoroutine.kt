/*
 * Runs client-side and server-side bidding at the same time and combines both outcomes into one
 * BidResults. requestBidding first logs the bidding ad spaces, then starts both bidders with async
 * in the caller's scope. It awaits the server result before the client one, but both jobs are
 * already running in parallel.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.requestBidding(service: ServiceComponents): BidResults {
        XMediatorLogger.info(Category.prebid) { "(${service.sdkVersion}) Bidding instances ${bidInstances(service)}" }
        val client = async { ClientBidderFilterCoroutine(service).execute() }
        val server = async { ServerBiddingCollectLambda(service)() }
        return BidResults(server.await(), client.await())
    }

/**
 * Lists, as "[a,b]", the names of the default ad spaces whose mode is client or server bidding.
 */
private fun bidInstances(service: ServiceComponents) =
    EventDefaults.adSpaces
        .filter {
            it.mode == AdFormatType.CLIENT_BIDDING ||
                it.mode == AdFormatType.SERVER_BIDDING
        }.joinToString(",", prefix = "[", postfix = "]") {
            it.name
        }
