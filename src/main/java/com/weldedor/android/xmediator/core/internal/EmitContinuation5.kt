/*
 * Keeps the state of a suspended EmitFlow.emit call. On resumption it stores the Result's raw
 * value, sets the top bit of label and calls emit again, passing itself and null. The file
 * suppresses visibility checks because ContinuationImpl is internal to the standard library.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class EmitContinuation5(
    internal val flow: EmitFlow,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        label = label or Integer.MIN_VALUE
        return flow.emit(null, this)
    }
}
