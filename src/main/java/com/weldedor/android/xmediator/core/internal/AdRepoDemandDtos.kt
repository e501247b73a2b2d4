package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/** Load demand of an ad format in the SdkState event: requests, deferred and pending, resolve waits. */
internal data class AdRepoLoadDemandDto(
    @SerializedName("r") private val requests: Long,
    @SerializedName("d") private val deferred: Long,
    @SerializedName("p") private val pending: Long,
    @SerializedName("rw_av") private val resolveWaitAverageMillis: Long?,
    @SerializedName("rw_mx") private val resolveWaitMaxMillis: Long?,
)

/** Show demand of an ad format in the SdkState event: consume attempts and those that found it empty. */
internal data class AdRepoShowDemandDto(
    @SerializedName("ca") private val consumeAttempts: Long,
    @SerializedName("ea") private val emptyAttempts: Long,
)

/** Per-placement waterfall counters of an ad format in the SdkState event. */
internal data class AdRepoWaterfallPlacementDto(
    @SerializedName("id") private val id: String,
    @SerializedName("a") private val attempts: Long,
    @SerializedName("f") private val fills: Long,
    @SerializedName("nf") private val noFills: Long,
    @SerializedName("fail") private val failures: Long,
    @SerializedName("ll_av") private val loadLatencyAverageMillis: Long?,
    @SerializedName("ll_mx") private val loadLatencyMaxMillis: Long?,
    @SerializedName("ecpm_av") private val ecpmAverage: Double?,
    @SerializedName("ecpm_mx") private val ecpmMax: Double?,
    @SerializedName("ecpm_mn") private val ecpmMin: Double?,
)

/** In-app-fallback counters of an ad format in the SdkState event. */
internal data class RequestState(
    @SerializedName("a") private val attempts: Long,
    @SerializedName("f") private val fills: Long,
    @SerializedName("nf") private val noFills: Long,
    @SerializedName("fail") private val failures: Long,
)
