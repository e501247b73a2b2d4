/*
 * Resumption state for SafeStorageProxy.deleteBySession: on resumption it records the outcome,
 * sets the top bit of stateFlags and calls deleteBySession again with 0L, null and itself.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation for [SafeStorageProxy.deleteBySession].
 *
 * @property owner The [SafeStorageProxy] instance.
 */
internal class LongSuspendContinuation(
    private val owner: SafeStorageProxy,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var delayMillis: Long? = null
    var result: Any? = null
    var stateFlags: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Int.MIN_VALUE sets only the sign bit, leaving any lower bits of stateFlags intact.
        stateFlags = stateFlags or Int.MIN_VALUE
        return owner.deleteBySession(0L, null, this)
    }
}
