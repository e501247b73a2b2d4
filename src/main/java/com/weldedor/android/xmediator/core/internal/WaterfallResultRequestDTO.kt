package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class WaterfallResultRequestDTO(
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("app") val appInfo: AppInfo,
    @SerializedName("sdk") val sdkInfo: SdkInfo,
    @SerializedName("placement_id") val placementId: String,
    @SerializedName("lifecycle_id") val lifecycleId: String,
    @SerializedName("waterfall_id") val waterfallId: String,
    @SerializedName("test") val test: Boolean,
    @SerializedName("verbose") val verbose: Boolean,
    @SerializedName("waterfall_result") val waterfall: List<PriceInfo>,
    @SerializedName("winning_instance") val winningInstance: PriceInfo?,
    @SerializedName("custom_event_properties") val customEventProperties: Map<String, @JvmSuppressWildcards Any>,
    @SerializedName("user_properties") val userProperties: TargetingInfo,
    @SerializedName("type") val type: String,
    @SerializedName("device") val device: AdRequestBody,
    @SerializedName("stats") val stats: Map<String, @JvmSuppressWildcards Any>,
    @SerializedName("notify_params") val notifyParams: Map<String, @JvmSuppressWildcards Any>,
    @SerializedName("extra_instances") val extraInstances: List<PriceInfo>,
    @SerializedName("extra_instances_type") val extraInstanceType: String,
    @SerializedName("instance_result_type") val waterfallResultType: String,
    @SerializedName("consent") val consentInformation: ConsentData,
    // Lifecycle
    @SerializedName("lcs") val lifecycleScope: TimeoutConfig,
    @SerializedName("lts") val lifetimeScope: ImpressionSettings?,
    // Next Phase
    @SerializedName("next_phase") val nextPhase: PlacementId,
    @SerializedName("discarded_bid_instances") val discardedCachedInstances: List<AdSpaceData>?,
    // Session
    @SerializedName("sns") val sessionScopeDto: GeoInfo?,
    @SerializedName("cache") val cachesState: MediationInfo?,
    @SerializedName("waterfall_info") val waterfallInfo: PlacementConfig?,
    @SerializedName("tfs") val behavioralStatsReportTimeSeries: List<InitStatsDto>?,
    @SerializedName("lss") val lastSessionsReport: List<PlacementConfigDto>?,
    @SerializedName("context") val userContext: ClientContext?,
)
