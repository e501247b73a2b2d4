/*
 * Adapter impression details, compared by value rather than by identity.
 */
package com.drabenex.xmediator.core.domain.fullscreen.listeners

class AdapterImpressionInfo(
    var ecpm: Float? = null,
    val extras: Map<String, Any> = emptyMap(),
) {
    /**
     * Matches only the exact same class with equal ecpm and extras; since ecpm is a var, equality
     * and hashCode can change after construction.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as AdapterImpressionInfo
        if (ecpm != other.ecpm) return false
        if (extras != other.extras) return false
        return true
    }

    override fun hashCode(): Int {
        var result = ecpm?.hashCode() ?: 0
        result = 31 * result + extras.hashCode()
        return result
    }
}
