/*
 * Resumption state for SettingsFetchCoordinator.execute, which takes only this continuation, so
 * each resumption records the outcome in result, sets the sign bit of stateFlags and calls execute
 * again.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation for [SettingsFetchCoordinator.execute].
 *
 * @property owner The [SettingsFetchCoordinator] instance.
 */
internal class SimpleSuspendContinuation(
    private val owner: SettingsFetchCoordinator,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var stateFlags: Int = 0
    var value: Any? = null
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        stateFlags = stateFlags or Int.MIN_VALUE
        return owner.execute(this)
    }
}
