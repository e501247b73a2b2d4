/*
 * MediationRegistry implements this and fans user-id changes and app events out to the networks.
 */
package com.drabenex.xmediator.core.domain.mediation

import com.drabenex.xmediator.core.api.entities.AppEvent

/** Hands what the app tells the SDK on to the initialized networks. */
interface MediationManager {
    fun onUserIdChanged(userId: String?)
    fun onAppEvent(event: AppEvent)
}
