/*
 * Continuation that keeps the resumed result and a state label, then re-enters the owner's
 * loadConfig with itself, passing null as the first argument.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class LoadConfigContinuation(
    private val owner: ConfigState,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var result: Result<Any?>? = null
    var stateLabel: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the top bit of the label before re-entering the owner.
        stateLabel = stateLabel or Int.MIN_VALUE
        return owner.loadConfig(null, this)
    }
}
