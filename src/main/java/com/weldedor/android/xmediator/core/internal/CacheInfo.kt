/*
 * Holds a cached ad's id, partner, eCPM and priority, with value equality over all four fields.
 */
package com.weldedor.android.xmediator.core.internal

internal class CacheInfo(
    val id: String,
    val partner: String,
    val ecpm: Float,
    val priority: Int
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CacheInfo) return false

        if (id != other.id) return false
        if (partner != other.partner) return false
        // compareTo makes NaN equal to NaN and 0.0f differ from -0.0f, which matches the Float
        // hashCode used below.
        if (ecpm.compareTo(other.ecpm) != 0) return false
        return priority == other.priority
    }

    /**
     * Combines the same four fields, so equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + partner.hashCode()
        result = 31 * result + ecpm.hashCode()
        result = 31 * result + priority
        return result
    }

    override fun toString(): String =
        "CacheInfo(id=$id, partner=$partner, ecpm=$ecpm, priority=$priority)"
}
