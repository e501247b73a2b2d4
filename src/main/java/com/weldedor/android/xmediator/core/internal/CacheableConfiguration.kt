/*
 * Pairs a PriceInfo2 with a Score so that configurations can be sorted by score, with the adapter
 * configuration id deciding ties.
 */
package com.weldedor.android.xmediator.core.internal

internal class CacheableConfiguration(
    val resolutionInfo: PriceInfo2,
    val instanceValue: Score
) : Comparable<CacheableConfiguration> {
    /**
     * The order is ascending by instanceValue. For equal scores the ids decide, so two entries
     * with the same score and id compare as 0.
     */
    override fun compareTo(other: CacheableConfiguration): Int {
        val comparisonResult = instanceValue.compareTo(other.instanceValue)
        if (comparisonResult != 0) {
            return comparisonResult
        }
        return resolutionInfo.adapterConfiguration.id.compareTo(other.resolutionInfo.adapterConfiguration.id)
    }
    /**
     * Equality uses the whole resolutionInfo and instanceValue, not just the id used by compareTo.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CacheableConfiguration) return false
        if (this.resolutionInfo != other.resolutionInfo) return false
        if (this.instanceValue != other.instanceValue) return false
        return true
    }

    override fun hashCode(): Int {
        // This combines the same two fields as equals, so equal objects get equal hashes.
        var result = resolutionInfo.hashCode()
        result = 31 * result + instanceValue.hashCode()
        return result
    }

    override fun toString(): String {
        return "CacheableConfiguration(resolutionInfo=$resolutionInfo, instanceValue=$instanceValue)"
    }
}
