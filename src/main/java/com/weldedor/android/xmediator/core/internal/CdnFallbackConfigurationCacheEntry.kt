package com.weldedor.android.xmediator.core.internal

import kotlin.time.Duration

/**
 * Entry is stale once savedAt plus ttl has passed.
 */
internal data class CdnFallbackConfigurationCacheEntry(
    val init: AppConfig?,
    val configuration: Map<String, WaterfallDto>,
    val savedAt: Long,
    val ttl: Duration,
)
