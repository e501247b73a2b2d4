/*
 * Holds the suspended state of WaterfallResolver.buildExtras: a resolver, two linked maps and a
 * WaterfallData source are kept in fields while it waits. When resumed, it records the result,
 * sets the sign bit of label and calls buildExtras again with three nulls and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class MapCollectContinuation(
    private val owner: WaterfallResolver,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var resolver: WaterfallResolver? = null
    var label: Int = 0
    var result: Any? = null
    var first: LinkedHashMap<*, *>? = null
    var second: LinkedHashMap<*, *>? = null
    var source: WaterfallData? = null
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        label = label or Int.MIN_VALUE
        return owner.buildExtras(null, null, null, this)
    }
}
