/*
 * Snapshot of a cache's size and its CacheInstance entries, compared by value so two snapshots
 * with equal fields are equal and hash alike.
 */
package com.weldedor.android.xmediator.core.internal

class CacheState internal constructor(
    val size: Int,
    val instances: List<CacheInstance>,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CacheState) return false
        if (size != other.size) return false
        if (instances != other.instances) return false
        return true
    }

    override fun hashCode(): Int {
        return 31 * size.hashCode() + instances.hashCode()
    }

    override fun toString(): String =
        "CacheState(size=$size, instances=$instances)"
}
