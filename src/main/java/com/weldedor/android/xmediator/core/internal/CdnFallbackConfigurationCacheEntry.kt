/*
 * Holds a cached init response and the waterfall responses by key, stamped with a save time and a
 * time to live.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.time.Duration

internal data class CdnFallbackConfigurationCacheEntry(
    val init: InitResponseDTO?,
    val configuration: Map<String, WaterfallResponseDto>,
    val savedAt: Long,
    val ttl: Duration,
)
