/*
 * Holds the locals and resume value of a suspended requestBid call, so the processor can continue
 * it from where it paused.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork

/** Suspended state of [BidRequestProcessor.requestBid]. */
internal class BidRequestContinuation(
    private val processor: BidRequestProcessor
) {
    var requestSlot: BidSlot? = null

    var bidderInfo: PartnerSlot? = null

    var savedValue: Any? = null

    var bidderNetwork: ClientBidderNetwork? = null

    var responseSlot: BidSlot? = null

    var candidate: BidCandidate? = null

    var startTime: Long = 0

    var deadline: Long = 0


    var resultState: Int = 0

    var resumeValue: Any? = null

    fun invokeSuspend(result: Any?): Any? {
        this.resumeValue = result
        // ORing in Int.MIN_VALUE sets the top bit of resultState and keeps its lower bits. The
        // call below passes placeholder arguments, and this object carries the saved state.
        this.resultState = resultState or Int.MIN_VALUE
        return processor.requestBid(null, null, null, 0L, this)
    }
}
