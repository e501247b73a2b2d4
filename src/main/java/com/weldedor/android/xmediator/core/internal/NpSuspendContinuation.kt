/*
 * Suspension state for WaterfallCircuitBreaker.getWaterfall: it holds a key, the last resumed
 * result and a label. On resume, invokeSuspend stores the result, marks the label and calls
 * getWaterfall again with this continuation as its last argument.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class NpSuspendContinuation(
    val owner: WaterfallCircuitBreaker,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    @JvmField
    var key: String? = null

    @JvmField
    var result: Any? = null

    @JvmField
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any {
            this.result = result
            // ORing in Int.MIN_VALUE sets only the highest bit and keeps the lower label bits
            // unchanged.
            label = label or Int.MIN_VALUE
            return owner.getWaterfall(null, null, this)
        }
}
