/*
 * Identifies one ad lifecycle by id and count, and stamps its creation time from the given clock
 * when built.
 */
package com.weldedor.android.xmediator.core.internal

internal data class AdLifecycle(
    val lifecycleId: String,
    val lifecycleCount: Int,
    val timeProvider: Clock,
    val snapshotOverallTime: Long?,
) {
    /**
     * Not a constructor parameter, so copy() reads the clock again and gets a fresh time.
     */
    val creationTime: Long = timeProvider.now()

    // identity is defined by the lifecycle id and count only
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as AdLifecycle
        if (lifecycleId != other.lifecycleId) return false
        return lifecycleCount == other.lifecycleCount
    }

    /**
     * Uses the same two fields as equals; e.g. an id hash of 7 and count 2 give 7*31+2 = 219.
     */
    override fun hashCode(): Int = lifecycleId.hashCode() * 31 + lifecycleCount
}
