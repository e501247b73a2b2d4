/*
 * Runs one partner's parallel bid fetch within the configured auction timeout; on timeout, a
 * single Timeout error result replaces the partner's bids.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InstanceError
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.withTimeoutOrNull

internal class BidRequestWithTimeout(private val bidContext: BidRequestHandler, private val request: Partner) {
    suspend fun run(): List<BidResult> {
        val timeout = EventDefaults.config.auctionTimeout
        // On timeout the result binds to the first slot of the first bidConfig entry, which must
        // be present, and reports the whole timeout as its duration.
        return withTimeoutOrNull(timeout) { bidContext.fetchBidsInParallel(request) }
            ?: listOf<BidResult>(
                BidResult(
                    BidSlotBinding(this.request.id, this.request.name, this.request.bidConfig!!.values.first().first()),
                    com.drabenex.xmediator.core.domain.core.error(InstanceError.Timeout),
                    timeout.milliseconds,
                )
            )
    }
}
