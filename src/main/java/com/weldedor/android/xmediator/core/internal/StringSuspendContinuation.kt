/*
 * Resumption state for RoomSessionStatsRepository.generateReportForSession: it holds a key slot
 * next to the result and flags, and each resumption stores the outcome, sets the sign bit of
 * stateFlags and re-enters generateReportForSession with null and itself.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation for [RoomSessionStatsRepository.generateReportForSession].
 *
 * @property owner The [RoomSessionStatsRepository] instance.
 */
internal class StringSuspendContinuation(
    private val owner: RoomSessionStatsRepository,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var key: String? = null
    var result: Any? = null
    var stateFlags: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        stateFlags = stateFlags or Int.MIN_VALUE
        return owner.generateReportForSession(null, this)
    }
}
