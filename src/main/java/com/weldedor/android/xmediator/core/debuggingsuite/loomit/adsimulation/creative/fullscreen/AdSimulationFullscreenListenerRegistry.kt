package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Registry for mapping session IDs to debugging suite listeners.
 */
object AdSimulationFullscreenListenerRegistry {
    /**
     * Registry for mapping session IDs to Activity instances.
     */
    object ActivityRegistry {
        /**
         * Concurrent maps keep registration from the adapter side and lookup from the activity
         * side consistent across threads.
         */
        private val activities = ConcurrentHashMap<String, AdSimulationFullscreenActivity>()

        fun register(sessionId: String, activity: AdSimulationFullscreenActivity) {
            activities[sessionId] = activity
        }

        fun unregister(sessionId: String) {
            activities.remove(sessionId)
        }

        /**
         * Returns null once the session is unregistered or was never registered.
         */
        fun get(sessionId: String): AdSimulationFullscreenActivity? = activities[sessionId]
    }

    data class SessionData(
        val showListener: AdapterShowListener?,
        val rewardListener: RewardListener?,
    )

    private val sessions = ConcurrentHashMap<String, SessionData>()

    /**
     * Registers listeners for an ad session and returns the session ID.
     */
    fun register(showListener: AdapterShowListener?, rewardListener: RewardListener?): String {
        /**
         * A random UUID gives each show its own key, so concurrent ad sessions never overwrite
         * each other's listeners.
         */
        val sessionId = UUID.randomUUID().toString()
        sessions[sessionId] = SessionData(showListener, rewardListener)
        return sessionId
    }

    /**
     * Gets the listeners registered for a session.
     */
    fun get(sessionId: String): SessionData? = sessions[sessionId]

    /**
     * Unregisters a session.
     */
    fun unregister(sessionId: String) {
        // Removing an unknown or already removed session does nothing.
        sessions.remove(sessionId)
    }

    fun finishActivity(sessionId: String) {
        // Does nothing when no activity is registered for the session.
        ActivityRegistry.get(sessionId)?.finish()
    }
}
