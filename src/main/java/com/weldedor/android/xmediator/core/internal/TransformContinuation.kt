/*
 * Resumption state for RefreshScheduler.removeStale. invokeSuspend saves the outcome in result,
 * sets label's sign bit and calls removeStale again with itself.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class TransformContinuation(
    private val owner: RefreshScheduler,
    continuation: Continuation<Any?>
) : ContinuationImpl(continuation) {

    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(sum: Result<Any?>): Any? {
        result = sum
        label = label or Int.MIN_VALUE
        return owner.removeStale(null, this)
    }
}
