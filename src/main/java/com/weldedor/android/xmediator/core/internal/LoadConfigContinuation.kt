/*
 * Keeps the suspended state of SegmentationConfigStore.loadConfig: on resume it stores the result,
 * sets the sign bit of label and calls loadConfig again with itself.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class LoadConfigContinuation(
    private val owner: SegmentationConfigStore,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return owner.loadConfig(this)
    }
}
