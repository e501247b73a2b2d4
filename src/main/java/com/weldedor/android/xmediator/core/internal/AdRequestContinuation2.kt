/*
 * Wraps one suspending trackImpression call on the stats repository and returns that call's result
 * unchanged.
 */
package com.weldedor.android.xmediator.core.internal

private class AdRequestContinuation2(private val roomSessionStatsRepository: RoomSessionStatsRepository) {
    suspend fun invoke(): Any? {
        return roomSessionStatsRepository.trackImpression(null, null, 0.0f)
    }
}
