/*
 * Orders cached ads by priority, then eCPM.
 */
package com.weldedor.android.xmediator.core.internal

/** What a cached ad is worth to the repository, as RankedBid ranks it: a lower priority number first, then a higher eCPM. */
internal data class InstanceValue(val ecpm: Float, val priority: Int) : Comparable<InstanceValue> {
    /**
     * Priority 1 against 2 gives -1, negated to 1, so priority 1 is greater; only equal priorities
     * fall through to the eCPM comparison.
     */
    fun compareInstanceValue(other: InstanceValue): Int =
        (-priority.compareTo(other.priority)).takeIf { it != 0 } ?: ecpm.compareTo(other.ecpm)

    override fun compareTo(other: InstanceValue): Int = compareInstanceValue(other)
}
