/*
 * Each entry's key is its name lowercased with the locale-independent lowercase(), so
 * IMPRESSIONSL7 gives "impressionsl7" on any device.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * The metrics that capping rule conditions name by [key] (the lowercase name, matched ignoring
 * case), in the order MetricRouter routes them: session metrics, property metrics, impression
 * metrics (counted from the impressions table within its retention, else from the session stats)
 * and purchase metrics.
 */
enum class MetricId {
    SESSIONS, SESSIONS_LENGTH, REVENUEPUSER, STREAK,
    USER_PROP, SESSION_PROP,
    IMPRESSIONS, IMPRESSIONSL7, IMPRESSIONSL28, COOLDOWN, REVENUE, REVENUEL7, REVENUEL28,
    PURCHASES, PIWENDING;

    @JvmField
    val key: String = name.lowercase()

    companion object {
        // Holds the entries in declaration order, so reordering the constants reorders this list.
        @JvmField
        val allDefinitions: List<MetricId> = entries
    }
}
