/*
 * Keeps the suspended state of WaterfallExecutor.requestAd, with two untyped slots, first and
 * second, for values that live across suspension.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class CustomPropertiesContinuation(private val owner: WaterfallExecutor, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var first: Any? = null
    var second: Any? = null
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit marks the call as a resumption
        label = label or Int.MIN_VALUE
        // Resumes by calling requestAd with null arguments and this object as its continuation.
        return owner.requestAd(null, null, null, this)
    }
}
