package com.drabenex.xmediator.mediation.google_ads.internal

import kotlin.time.Duration

/**
 * Per-request settings for loading a Google ad. The ecpm flags choose between reporting a
 * load-time estimate and reporting revenue from paid events at impression time.
 */
data class GoogleLoadParams(
    val adunitId: String,
    val isTest: Boolean,
    val uuid: String?,
    val iid: String?,
    val partnerName: String?,
    val customTargeting: Map<String, Any?>?,
    val userCustomProperties: Map<String, Any?>?,
    val adString: String?,
    val adStringUrl: String?,
    val consent: ConsentState,
    val mediationName: String,
    val blockDescendantsFocusability: Boolean,
    val auctionId: String?,
    val useReportedEcpm: Boolean,
    val useImpressionEcpm: Boolean,
    val useActivityContext: Boolean,
    val calculateEcpmLegacyEnabled: Boolean,
    val calculateEcpmRecursiveEnabled: Boolean,
    val calculateEcpmRecursiveFallbackEnabled: Boolean,
    val useAllCustomProperties: Boolean,
    val adChoicesPosition: Int?,
    val mediaAspectRatio: Int?,
    val expirationTime: Duration?,
    val customKeyVals: Map<String, Any?>?,
    val useHardAdapterReference: Boolean,
)
