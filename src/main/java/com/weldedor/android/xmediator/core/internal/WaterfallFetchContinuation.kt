/*
 * Holds the suspended state of WaterfallCache.saveWaterfall, including a placementId slot. On
 * resumption it stores the result, sets the sign bit of label and calls saveWaterfall again with
 * null arguments and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class WaterfallFetchContinuation(
    val owner: WaterfallCache,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {

    var label: Int = 0
    var placementId: String? = null
    var result: Result<Any?> = Result.success(null)

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return owner.saveWaterfall(null, null, this)
    }
}
