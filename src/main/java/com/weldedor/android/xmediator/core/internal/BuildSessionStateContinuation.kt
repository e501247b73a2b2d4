/*
 * Holds the suspended state of SessionStateBuilder.buildSessionState between resumptions: on
 * resume it stores the result, sets the sign bit of label, and calls buildSessionState again with
 * itself.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class BuildSessionStateContinuation(
    private val owner: SessionStateBuilder,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var isContinuation = false
    var needsImmediateResume = false
    var adapterId: AppDetails? = null
    var result: Any? = null
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return owner.buildSessionState(this)
    }
}
