/*
 * Resumption state for SettingsFetcher.sendRequest. invokeSuspend stores the outcome and sets the
 * sign bit of label (1 becomes -2147483647). It then calls sendRequest again with null, 0 and
 * itself.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class LoadRequestContinuation(
    private val owner: SettingsFetcher,
    continuation: Continuation<Any?>
) : ContinuationImpl(continuation) {

    var result: Any? = null
    var request: SettingsResponseDto? = null
    var label: Int = 0

    override fun invokeSuspend(sum: Result<Any?>): Any? {
        result = sum
        label = label or Int.MIN_VALUE
        return owner.sendRequest(null, 0, this)
    }
}
