// ContinuationImpl and Result.value are internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.brinetia.hex.api.model

import android.content.Context
import com.brinetia.hex.LoaderStore
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Saved state of one suspended callLoader run, kept between suspension points so the call can
 * continue after resuming.
 */
internal class LoaderCallContinuation(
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
        // Marks the frame as resumed; callLoader clears this bit before reading the label as its
        // step number.
        label = label or Int.MIN_VALUE
        // Only the frame is passed; the saved loader, context and fallback fields supply the rest.
        return owner.callLoader(null, this)
    }
}
