package com.weldedor.android.xmediator.core.internal

/**
 * Configurations map is untyped; the cache report config may be absent.
 */
internal data class InstanceCachingConfig(
    val cacheReportConfig: CacheReportConfig?,
    val configurations: Map<String, Any>,
)
