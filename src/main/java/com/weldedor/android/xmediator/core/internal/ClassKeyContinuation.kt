/*
 * Keeps the suspended state of RemoteConfigRepository.getConfig, holding the requested key and
 * class across suspension.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ClassKeyContinuation(private val owner: RemoteConfigRepository, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var key: String? = null
    var type: Class<*>? = null
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit marks the call as a resumption
        label = label or Int.MIN_VALUE
        // The key and type arguments are null here, so the values kept in the fields above are the
        // only copy carried across the resume.
        return owner.getConfig(null, null, this)
    }
}
