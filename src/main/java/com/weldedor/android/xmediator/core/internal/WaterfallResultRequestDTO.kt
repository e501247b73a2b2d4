package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/** Body of `POST xmediator/waterfall/next`: what the last phase's instances did, and the phase asked for. */
internal data class WaterfallResultRequestDTO(
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("app") val appInfo: AppInfoDTO,
    @SerializedName("sdk") val sdkInfo: ClientInfo,
    @SerializedName("placement_id") val placementId: String,
    @SerializedName("lifecycle_id") val lifecycleId: String,
    @SerializedName("waterfall_id") val waterfallId: String,
    @SerializedName("test") val test: Boolean,
    @SerializedName("verbose") val verbose: Boolean,
    @SerializedName("waterfall_result") val waterfall: List<ShowInfoDto>,
    @SerializedName("winning_instance") val winningInstance: ShowInfoDto?,
    @SerializedName("custom_event_properties") val customEventProperties: Map<String, @JvmSuppressWildcards Any>,
    @SerializedName("user_properties") val userProperties: AppUserAttributesDto,
    @SerializedName("type") val type: String,
    @SerializedName("device") val device: DeviceDTO,
    @SerializedName("stats") val stats: Map<String, @JvmSuppressWildcards Any>,
    @SerializedName("notify_params") val notifyParams: Map<String, @JvmSuppressWildcards Any?>,
    @SerializedName("extra_instances") val extraInstances: List<ShowInfoDto>,
    @SerializedName("extra_instances_type") val extraInstanceType: String,
    @SerializedName("instance_result_type") val waterfallResultType: String,
    @SerializedName("consent") val consentInformation: ConsentData,
    // Lifecycle
    @SerializedName("lcs") val lifecycleScope: TimeoutConfig,
    @SerializedName("lts") val lifetimeScope: AdStatsDto?,
    // Next Phase
    @SerializedName("next_phase") val nextPhase: PhaseDto,
    @SerializedName("discarded_bid_instances") val discardedCachedInstances: List<DiscardedCachedInstanceDto>?,
    // Session
    @SerializedName("sns") val sessionScopeDto: GeoInfo?,
    @SerializedName("cache") val cachesState: CachesStateDTO?,
    @SerializedName("waterfall_info") val waterfallInfo: WaterfallInfo?,
    @SerializedName("tfs") val behavioralStatsReportTimeSeries: List<InitStatsDto>?,
    @SerializedName("lss") val lastSessionsReport: List<PlacementConfigDto>?,
    @SerializedName("context") val userContext: UserContextDto?,
)
