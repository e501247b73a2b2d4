/*
 * Holds the suspended state of InitStepper.fetchFromCache, including a cache key. When resumed, it
 * records the result, sets the sign bit of label and calls fetchFromCache again with two null
 * arguments and itself as the frame.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class LookupContinuation(
    private val owner: InitStepper,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0
    var cacheKey: String? = null
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        label = label or Int.MIN_VALUE
        return owner.fetchFromCache(null, null, this)
    }
}
