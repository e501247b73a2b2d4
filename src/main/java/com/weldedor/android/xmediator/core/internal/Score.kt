package com.weldedor.android.xmediator.core.internal

/**
 * Used to compare instances.
 * Instances with the same value are equivalent (mediation key is not considered).
 */
internal class Score(
    val ecpm: Float,
    val priority: Int,
) : Comparable<Score> {
    // Higher priority sorts first; ties are ordered by ecpm.
    override fun compareTo(other: Score): Int {
        // Negated so a higher priority sorts first.
        val byPriority = -priority.compareTo(other.priority)
        val byEcpm = ecpm.compareTo(other.ecpm)
        if (byPriority != 0) return byPriority
        // Equal priority falls back to ecpm ascending, so for example ecpm 1.5 sorts before 2.0.
        return byEcpm
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Score) return false
        // Float compareTo treats NaN as equal to itself and 0.0 as different from -0.0, which
        // keeps equals consistent with hashCode.
        if (ecpm.compareTo(other.ecpm) != 0) return false
        return priority == other.priority
    }

    override fun hashCode(): Int {
        var result = ecpm.hashCode()
        result = 31 * result + priority.hashCode()
        return result
    }

    override fun toString(): String = "InstanceValue(ecpm=$ecpm, priority=$priority)"
}
