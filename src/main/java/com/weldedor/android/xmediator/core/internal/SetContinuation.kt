/*
 * Keeps the state of a suspended WaterfallCache.removeCachedWaterfalls call. On resumption it
 * stores the whole Result, sets the top bit of label and calls removeCachedWaterfalls with null
 * and itself. The keys and orderedKeys fields are left untouched here.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SetContinuation(
    internal val owner: WaterfallCache,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label = 0
    var keys: Set<String>? = null
    var orderedKeys: LinkedHashSet<String>? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Integer.MIN_VALUE
        return owner.removeCachedWaterfalls(null, this)
    }
}
