/*
 * Gson-mapped configuration payload with a ttl, an optional init response, and waterfall responses
 * keyed by string.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class CdnConfigurationDTO(
    @SerializedName("ttl") val ttl: Long,
    @SerializedName("init") val init: InitResponseDTO?,
    @SerializedName("request") val request: Map<String, WaterfallResponseDto>
)
