/*
 * Load details from an adapter, compared by value across creativeId, subNetwork and extras.
 */
package com.drabenex.xmediator.core.domain.fullscreen.listeners

class AdapterLoadInfo(
    val creativeId: String? = null,
    val subNetwork: String? = null,
    val extras: Map<String, Any> = emptyMap(),
) {
    /**
     * javaClass must match exactly, so a subclass instance never equals this class; two null
     * creativeIds or two null subNetworks count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as AdapterLoadInfo
        if (creativeId != other.creativeId) return false
        if (subNetwork != other.subNetwork) return false
        return extras == other.extras
    }

    /**
     * Hashes the same fields that equals compares, with null as 0.
     */
    override fun hashCode(): Int {
        var result = creativeId?.hashCode() ?: 0
        result = 31 * result + (subNetwork?.hashCode() ?: 0)
        result = 31 * result + extras.hashCode()
        return result
    }

    override fun toString(): String =
        "AdapterLoadInfo[creativeId=$creativeId, subNetwork=$subNetwork, extras=$extras]"
}
