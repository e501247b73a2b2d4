/*
 * Keeps the suspended state of ConsentGatherer.handleConsentInfoResult, holding a
 * ConsentRequestState in owner across suspension.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.cmp.ConsentGatherer
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class CmpContinuation(private val cmpRequest: ConsentGatherer, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var owner: ConsentRequestState? = null
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit marks the call as a resumption
        label = label or Int.MIN_VALUE
        // Both arguments are passed as null on resumption, so any state needed afterwards has to
        // sit in this object's fields.
        return cmpRequest.handleConsentInfoResult(null, null, this)
    }
}
