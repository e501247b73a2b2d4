// ContinuationImpl and Result.value are internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.brinetia.hex.api.model

import android.content.Context
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Holds the locals of one suspended callService run so it can resume where it paused; one instance
 * per suspended call.
 */
internal class ServiceCallContinuation(
    val owner: ModelService,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var service: ModelService? = null
    var context: Context? = null
    var input: Any? = null
    var fallback: ModelService? = null
    var result: Any? = null
    var label = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Keep the raw result, unboxed, for the resumed call to inspect.
        this.result = result.value
        // Setting the sign bit tells callService this frame is resuming, so it reuses these fields
        // instead of starting fresh.
        label = label or Int.MIN_VALUE
        // Null arguments are ignored on resume; callService reads its state from this frame.
        return owner.callService(null, null, this)
    }
}
