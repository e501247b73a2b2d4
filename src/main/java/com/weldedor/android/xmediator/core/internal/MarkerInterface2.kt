/*
 * Waterfalls are keyed by placement id across saving, loading and pruning.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * The waterfall cache: the last waterfall served per placement, kept to answer while the waterfall
 * server fails (implemented by [WaterfallCache]).
 */
internal interface MarkerInterface2 {
    suspend fun saveWaterfall(placementId: String, adSourceConfig: WaterfallResponseDto)

    /**
     * Null when no waterfall is held for the placement.
     */
    suspend fun loadWaterfall(placementId: String): WaterfallResponseDto?

    /** Drops every cached waterfall. */
    suspend fun clean()

    /** Drops the cached waterfalls of placements not in [placementIds]. */
    suspend fun removeCachedWaterfalls(placementIds: Set<String>)
}
