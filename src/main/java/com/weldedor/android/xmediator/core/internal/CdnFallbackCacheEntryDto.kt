/*
 * Gson-mapped cache entry holding per-key waterfall configurations, the init response, a save
 * timestamp and a TTL in seconds; every field is nullable, so absent JSON keys arrive as null.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class CdnFallbackCacheEntryDto(
    @SerializedName("configuration") val configuration: Map<String, WaterfallResponseDto>?,
    @SerializedName("init") val init: InitResponseDTO?,
    @SerializedName("saved_at") val savedAt: Long?,
    @SerializedName("ttl_seconds") val ttlSeconds: Long?,
) {
    override fun toString(): String =
        "CdnFallbackConfigurationCacheEntryDTO(configuration=$configuration, init=$init, savedAt=$savedAt, ttlSeconds=$ttlSeconds)"
}
