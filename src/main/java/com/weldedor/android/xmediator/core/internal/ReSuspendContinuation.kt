/*
 * Holds the suspended state of RefreshScheduler.refresh. On resumption it stores the result, sets
 * the sign bit of label and calls refresh again with a null first argument and itself as the
 * continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ReSuspendContinuation(
    val owner: RefreshScheduler,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {

    var label: Int = 0
    var result: Result<Any?> = Result.success(null)

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return owner.refresh(null, this)
    }
}
