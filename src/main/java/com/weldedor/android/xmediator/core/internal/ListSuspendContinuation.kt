/*
 * Resumption state for HostRepository.saveHosts, which receives the outcome in result and
 * re-enters saveHosts with this object.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation for [HostRepository.saveHosts].
 *
 * @property owner The [HostRepository] instance.
 */
internal class ListSuspendContinuation(
    private val owner: HostRepository,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var stateFlags: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Or-ing in Int.MIN_VALUE sets the top bit of stateFlags; saveHosts is then called with
        // null first and this object as continuation.
        stateFlags = stateFlags or Int.MIN_VALUE
        return owner.saveHosts(null, this)
    }
}
