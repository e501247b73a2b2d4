package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/**
 * Fields default to 0 when keys are absent from the JSON.
 */
internal data class StatsConfig(
    @SerializedName("history_hours") private var historyHours: Int = 0,
    @SerializedName("max_history_hours") private var maxHistoryHours: Int = 0,
) {
    internal fun toDomain() = StatsSnapshot(
        historyHours,
        maxHistoryHours
    )

    /**
     * Uses the name "StatsDTO" rather than the class name.
     */
    override fun toString(): String = "StatsDTO(historyHours=$historyHours, maxHistoryHours=$maxHistoryHours)"
}
