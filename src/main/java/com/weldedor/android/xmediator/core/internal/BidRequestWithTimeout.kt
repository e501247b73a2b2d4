package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InstanceError
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.withTimeoutOrNull

internal class BidRequestWithTimeout(private val bidContext: BidRequestHandler, private val request: Partner) {
    suspend fun run(): List<BidResult> {
        // On timeout the partner yields one synthetic Timeout result bound to its first slot, with
        // duration equal to the configured limit; this throws if bidConfig or its first list is
        // empty.
        val timeout = BidTimeoutSettings.config.timeoutMillis
        // withTimeoutOrNull returns null when the limit elapses, and also when fetchBidsInParallel
        // itself returns null, so both cases produce the timeout result.
        return withTimeoutOrNull(timeout) { bidContext.fetchBidsInParallel(request) }
            ?: listOf<BidResult>(
                BidResult(
                    slotBinding =
                        BidSlotBinding(
                            partnerId = this.request.id,
                            lineItemName = this.request.name,
                            slot = this.request.bidConfig.values.first().first(),
                        ),
                    response = com.drabenex.xmediator.core.domain.core.error(InstanceError.Timeout),
                    duration = BidTimeoutSettings.config.timeoutMillis.milliseconds,
                )
            )
    }
}
