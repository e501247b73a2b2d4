/*
 * Keeps the suspended state of ConfigRepository.fetchFromCdn, including an iterator so iteration
 * can pick up at its current position after each resume.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class IteratorContinuation2(private val owner: ConfigRepository, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var iterator: Iterator<*>? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit marks the call as a resumption
        label = label or Int.MIN_VALUE
        return owner.fetchFromCdn(this)
    }
}
