/*
 * Keeps the suspended state of SafeStorageProxy.updateCount with a list of items; on resume it
 * re-enters updateCount with null, 0 and itself as arguments.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ListContinuation2(private val owner: SafeStorageProxy, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var items: List<*>? = null
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit marks the call as a resumption
        label = label or Int.MIN_VALUE
        return owner.updateCount(null, 0, this)
    }
}
