/*
 * Keeps the state of a suspended FullscreenAdController.loadSuspend call. On resumption it stores
 * the whole Result, sets the top bit of state and calls loadSuspend on owner2 with null and
 * itself. The owner field is never written here.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ResponseContinuation(
    internal val owner2: FullscreenAdController,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var owner: FullscreenAdController? = null
    var result: Any? = null
    var state = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        state = state or Integer.MIN_VALUE
        return owner2.loadSuspend(null, this)
    }
}
