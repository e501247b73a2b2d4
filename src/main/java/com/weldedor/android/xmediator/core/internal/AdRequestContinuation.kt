/*
 * Holds the suspended state of a session-creation call on SessionCreator, keeping its arguments,
 * consent, scope, stats report and a start time across suspension points so they outlive each
 * resume.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.UserProperties
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class AdRequestContinuation(private val owner: SessionCreator, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var session: AdSessionBase? = null
    var placementId: String? = null
    var eventType: EventType? = null
    var adType: String? = null
    var userProperties: UserProperties? = null
    var consent: CmpEnrichedConsent? = null
    var sessionScope: SessionScope? = null
    var statsReport: GlobalStatsReport? = null
    var startTime: Long = 0
    var result: Any? = null
    var label: Int = 0
    /**
     * Stores the resumed value, then re-enters createSession with null arguments and this object,
     * so the fields above carry the call's state rather than the arguments.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit marks the call as a resumption
        label = label or Int.MIN_VALUE
        return owner.createSession(null, null, null, this)
    }
}
