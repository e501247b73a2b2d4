/*
 * Groups one waterfall run's per-instance outcomes with its identifiers and extras.
 */
package com.drabenex.xmediator.core.api.entities

public data class LoadResult internal constructor(
    public val waterfallId: String,
    public val instances: List<InstanceResult>,
    public val lifecycleId: String,
    public val extras: Map<String, Any?>,
) {

    /**
     * Computed once at construction; an empty list, or one with only Failure and Unused entries,
     * gives false.
     */
    public val isSuccessful: Boolean = successResultOrNull() != null

    public fun successResultOrNull(): InstanceResult.Success? {
        return instances.filterIsInstance<InstanceResult.Success>().firstOrNull()
    }
}
