/*
 * Continuation used by ConfigRepository.logSelectedNetwork: on resume it stores the result, sets
 * the sign bit of label and re-enters logSelectedNetwork with itself.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class StateMachineContinuation2(private val owner: ConfigRepository, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    private var result: Any? = null
    private var label = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Integer.MIN_VALUE

        return (owner).logSelectedNetwork(this)
    }

}
