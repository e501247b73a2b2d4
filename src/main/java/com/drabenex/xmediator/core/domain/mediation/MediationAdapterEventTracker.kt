/*
 * MediationRegistry passes every app event to each target that implements this.
 */
package com.drabenex.xmediator.core.domain.mediation

import com.drabenex.xmediator.core.api.entities.AppEvent

/** A network that wants the app's events. */
interface MediationAdapterEventTracker {
    fun trackEvent(event: AppEvent)
}
