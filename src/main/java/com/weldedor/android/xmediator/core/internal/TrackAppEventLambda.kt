package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.AppEvent

/** Hands an app event to the owner's tracker. */
internal class TrackAppEventLambda (
    private val owner: CoroutineEventHandler,
    private val event: AppEvent,
) {
    /**
     * Suspends until the tracker finishes handling, so callers observe ordering of tracked events.
     */
    suspend operator fun invoke() {
        owner.tracker.handle(event)
    }
}
