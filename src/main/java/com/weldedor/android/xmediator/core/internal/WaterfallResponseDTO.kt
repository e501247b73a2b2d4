/*
 * Gson model of a waterfall response that maps snake_case JSON keys to the fields, with nested
 * DTOs for confidence, instances, next phase and user context.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/**
 * Gson builds this class without calling its constructor, so keys missing from the JSON are left
 * null; the null defaults apply only when the object is built in code.
 */
internal data class WaterfallResponseDto(
    @SerializedName("waterfall_id")
    val waterfallId: String,
    @SerializedName("auto_refresh")
    val autoRefresh: Long?,
    @SerializedName("auto_load_delay")
    val autoloadDelay: Long?,
    @SerializedName("confidence")
    val confidence: ConfidenceDto?,
    @SerializedName("instances")
    val instances: List<WaterfallAdapterConfigDto>,
    @SerializedName("notify_params")
    val notifyParams: Map<String, Any?>?,
    @SerializedName("next_phase")
    val nextPhase: PhaseDto? = null,
    @SerializedName("sbic")
    val serverBidsInstanceCaching: Boolean? = null,
    @SerializedName("cache_reason")
    val cacheReason: String? = null,
    @SerializedName("extra_time")
    val resolutionExtraTime: Long? = null,
    @SerializedName("context")
    val userContext: UserContextDto? = null,
)
