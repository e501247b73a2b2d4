/*
 * Inserts the owner's current session info into its impression tracker, which must be a
 * RoomSessionStatsRepository or the cast throws.
 */
package com.weldedor.android.xmediator.core.internal

internal class SaveSessionInfoAction(private val owner: SessionService) {
    suspend operator fun invoke() {
        val sessionInfo = owner.settings.currentSessionInfo()
        val impressionTracker = owner.impressionTracker
        (impressionTracker as RoomSessionStatsRepository).insertSession(sessionInfo)
    }
}
