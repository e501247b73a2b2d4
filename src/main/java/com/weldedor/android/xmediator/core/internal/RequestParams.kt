package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/**
 * Body of `POST xmediator/waterfall`, built from a [WaterfallRequest] by [InitRequestLambda].
 */
internal data class RequestParams(
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("app") val appInfo: AppInfoDTO,
    @SerializedName("sdk") val sdkInfo: ClientInfo,
    @SerializedName("placement_id") val placementId: String,
    @SerializedName("lifecycle_id") val lifecycleId: String,
    @SerializedName("type") val adType: String,
    @SerializedName("test") val isTestMode: Boolean,
    @SerializedName("verbose") val isVerbose: Boolean,
    @SerializedName("stats") val stats: Map<String, @JvmSuppressWildcards Any>,
    @SerializedName("bidding_results") val auctionResults: List<InstanceResultDto>,
    @SerializedName("device") val device: DeviceDTO,
    @SerializedName("app_status") val environment: AppStatus?,
    @SerializedName("banner_size") val adSize: PlacementSizeDto?,
    @SerializedName("user_properties") val userProperties: AppUserAttributesDto,
    @SerializedName("custom_properties") val customProperties: Map<String, @JvmSuppressWildcards Any>,
    @SerializedName("consent") val consentData: ConsentData,
    @SerializedName("lts") val statsSettings: AdStatsDto?,
    @SerializedName("lcs") val timeoutConfig: TimeoutConfig,
    @SerializedName("sns") val trackingData: GeoInfo?,
    @SerializedName("cache") val cacheSettings: CachesStateDTO?,
    @SerializedName("tfs") val bids: List<InitStatsDto>?,
    @SerializedName("lss") val bids2: List<PlacementConfigDto>?,
    @SerializedName("debugging") val debugging: DebuggingDto?,
    @SerializedName("context") val clientConfig: UserContextDto?,
)
