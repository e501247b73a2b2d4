package com.weldedor.android.xmediator.core.internal

/**
 * Per-format instance caching settings; the cache report config may be absent.
 */
internal data class InstanceCachingConfig(
    val cacheReportConfig: CacheReportConfig?,
    val configurations: Map<AdFormat2, InstanceCachingServiceConfig>,
)
