/*
 * Holds one placement's status, priority, load flags, time and optional chances. Ordering uses
 * time alone, so placements sort earliest first.
 */
package com.weldedor.android.xmediator.core.internal

internal data class PlacementProperties(
    val id: String,
    val status: PlacementState,
    val priority: PlacementPriority,
    val single: Boolean,
    val fillOnClose: Boolean,
    val time: Long,
    val chances: Int?,
) : Comparable<PlacementProperties> {
    val multiple: Boolean = !single
    /**
     * Returns 0 for two placements with equal time even when their other fields differ, so
     * data-class equality and this ordering can disagree.
     */
    override fun compareTo(other: PlacementProperties): Int = time.compareTo(other.time)

    override fun toString(): String {
        return "Properties(id=$id, status=$status, priority=$priority, single=$single, fillOnClose=$fillOnClose" +
                ", time=$time, chances=$chances)"
    }
}
