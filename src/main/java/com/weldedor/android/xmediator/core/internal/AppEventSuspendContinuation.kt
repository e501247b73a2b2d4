package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.AppEvent
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation state for handle; trackerEvent and trackerApi keep the event and batcher across
 * suspension.
 */
internal class AppEventSuspendContinuation(
    private val owner: AppEventTracker2,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var trackerEvent: AppEvent? = null
    var trackerApi: EventBatcher2? = null
    var result: Any? = null
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        // handle is called again with the stored event, since it does not read this frame.
        return owner.handle(trackerEvent, this)
    }
}
