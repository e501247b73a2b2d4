/*
 * Gson target for the analytics and mmp plugin lists, either of which stays null when the JSON
 * lacks it, with value equality and hashing over the two lists.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class PluginsDto {

    @SerializedName("analytics")
    val analytics: List<PluginInitDTO>? = null

    @SerializedName("mmp")
    val mmp: List<PluginInitDTO>? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PluginsDto) return false
        if (analytics != other.analytics) return false
        if (mmp != other.mmp) return false
        return true
    }

    override fun hashCode(): Int {
        // A null list hashes as 0, so a DTO with both lists absent hashes to 31 * 0 + 0 = 0.
        var result = analytics?.hashCode() ?: 0
        result = 31 * result + (mmp?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PluginsDto(analytics=$analytics, mmp=$mmp)"
    }
}
