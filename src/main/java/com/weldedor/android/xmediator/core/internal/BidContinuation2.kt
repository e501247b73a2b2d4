/*
 * Keeps the suspended state of RoomSessionStatsRepository.generateLifetimeReport; when resumed it
 * saves the result, flags the label and calls generateLifetimeReport again with itself as
 * continuation.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class BidContinuation2(private val owner: RoomSessionStatsRepository, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit marks the call as a resumption
        label = label or Int.MIN_VALUE
        return owner.generateLifetimeReport(this)
    }
}
