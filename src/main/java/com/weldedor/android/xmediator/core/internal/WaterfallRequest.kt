package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.Debugging

/**
 * Snapshot of everything sent to resolve a waterfall. App status, stats reports, caches state,
 * behavioral time series and debugging are optional and may be null.
 */
internal data class WaterfallRequest(
    val sessionId: String,
    val test: Boolean,
    val verbose: Boolean,
    val type: AdType,
    val placementId: String,
    val lifecycleId: String,
    val adLifecycle: AdLifecycle,
    val customProperties: CustomProperties,
    val bidResults: BidResults,
    val stats: Map<String, Any>,
    val bannerSize: BannerSize?,
    val appDetails: AppDetails,
    val device: Device,
    val userProperties: UserProperties,
    val appStatus: AppStatus?,
    val consent: CmpEnrichedConsent,
    val globalStatsReport: GlobalStatsReport?,
    val sessionScope: SessionScope?,
    val cachesState: CachesState?,
    val behavioralStatsReportTimeSeries: BidResponse?,
    val debugging: Debugging?,
)
