/*
 * Holds the suspended state of InitRetrier.finalizeReportedError. When resumed, it stores the
 * result and calls that method again with itself as the frame, passing null for its other
 * argument.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ErrorContinuation(
    private val owner: InitRetrier,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var exception: Exception? = null
    var flag: Boolean = false
    var label: Int = 0
    var result: Any? = null
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Setting the sign bit marks this frame as one being resumed.
        label = label or Int.MIN_VALUE
        return owner.finalizeReportedError(null, this)
    }
}
