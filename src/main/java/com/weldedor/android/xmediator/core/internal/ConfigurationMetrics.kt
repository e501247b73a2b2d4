/*
 * Holds cache size bounds, parallelism, the greedy flag, retry settings, eager and lazy placement
 * metrics, and an optional iaf part.
 */
package com.weldedor.android.xmediator.core.internal

internal data class ConfigurationMetrics(
    val minCacheSize: Int,
    val maxCacheSize: Int,
    val parallelism: Int,
    val greedy: Boolean,
    val retry: RetryConfig,
    val placements: ArrayList<PlacementConfigurationMetrics>,
    val lazyPlacements: ArrayList<PlacementConfigurationMetrics>,
    val iaf: IAFConfigurationMetrics?,
)
