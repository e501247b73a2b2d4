// ContinuationImpl and Result.value are internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.brinetia.hex.api.model

import android.content.Context
import com.brinetia.hex.LoaderStore
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Frame for one suspended loadWithFallback call, holding the service, loader and fallback it needs
 * after each suspension.
 */
internal class LoaderFallbackContinuation(
    val owner: ModelService,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var service: ModelService? = null
    var context: Context? = null
    var loader: LoaderStore<*>? = null
    var fallback: ModelService? = null
    var result: Any? = null
    var label = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Keep the raw result, unboxed, for the resumed call to inspect.
        this.result = result.value
        // The sign bit separates a resumed frame from a new call, so loadWithFallback does not
        // allocate another frame.
        label = label or Int.MIN_VALUE
        // Resumes loadWithFallback at the step recorded in the label, with its arguments taken
        // from this frame.
        return owner.loadWithFallback(null, this)
    }
}
