/*
 * Resumption state for AdWaterfallManager.resolveWaterfall; besides the result and flags it holds
 * two request slots, a waterfall and a manager reference, and each resumption re-enters
 * resolveWaterfall with null and itself.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation for [AdWaterfallManager.resolveWaterfall].
 *
 * @property owner The [AdWaterfallManager] instance.
 */
internal class PipelineSuspendContinuation(
    private val owner: AdWaterfallManager,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var pendingRequest: WaterfallResolveData? = null
    var context: Waterfall? = null
    var processor: AdWaterfallManager? = null
    var currentRequest: WaterfallResolveData? = null
    var result: Any? = null
    var stateFlags: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Or-ing in Int.MIN_VALUE sets the sign bit without clearing other bits of stateFlags.
        stateFlags = stateFlags or Int.MIN_VALUE
        return owner.resolveWaterfall(null, this)
    }
}
