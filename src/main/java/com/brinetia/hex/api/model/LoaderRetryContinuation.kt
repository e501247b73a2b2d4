// ContinuationImpl and Result.value are internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.brinetia.hex.api.model

import android.content.Context
import com.brinetia.hex.LoaderStore
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Frame for a suspended retryLoad call; its fields keep the loader and fallback alive across
 * suspensions between attempts.
 */
internal class LoaderRetryContinuation(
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
        // Flags a resume so retryLoad continues from the saved label rather than restarting from
        // the first step.
        label = label or Int.MIN_VALUE
        // The null argument is replaced by the saved fields when retryLoad finds this frame.
        return owner.retryLoad(null, this)
    }
}
