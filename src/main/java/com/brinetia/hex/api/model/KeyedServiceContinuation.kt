// ContinuationImpl and Result.value are internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.brinetia.hex.api.model

import android.content.Context
import com.brinetia.hex.LoaderStore
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Frame for a suspended loadByKey call; unlike the other frames it also keeps the key, needed once
 * loading resumes.
 */
internal class KeyedServiceContinuation(
    val owner: ModelService,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var service: ModelService? = null
    var context: Context? = null
    var loader: LoaderStore<*>? = null
    var fallback: ModelService? = null
    var key: String? = null
    var result: Any? = null
    var label = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Keep the raw result, unboxed, for the resumed call to inspect.
        this.result = result.value
        // Without this bit loadByKey would treat the call as new and drop the saved key and
        // loader.
        label = label or Int.MIN_VALUE
        // The cast picks the overload that takes a Context; the real context comes from this
        // frame.
        return owner.loadByKey(null as Context?, this)
    }
}
