/*
 * Holds the settings for a single Google ad request as an immutable data class, so equality and
 * copy come from its properties. In the shown code, useReportedEcpm selects whether an app-open
 * load waits for an eCPM estimate, and customTargeting is appended to load-failure logs.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import kotlin.time.Duration

data class GoogleLoadParams(
    @JvmField val adUnitId: String,
    @JvmField val isTest: Boolean,
    @JvmField val uuid: String?,
    @JvmField val iid: String?,
    @JvmField val partnerName: String?,
    @JvmField val customTargeting: Map<String, Any?>?,
    @JvmField val userCustomProperties: Map<String, Any?>?,
    @JvmField val adString: String?,
    @JvmField val adStringUrl: String?,
    @JvmField val consent: ConsentState,
    @JvmField val mediationName: String,
    @JvmField val blockDescendantsFocusability: Boolean,
    @JvmField val auctionId: String?,
    @JvmField val useReportedEcpm: Boolean,
    @JvmField val useImpressionEcpm: Boolean,
    @JvmField val useActivityContext: Boolean,
    @JvmField val calculateEcpmLegacyEnabled: Boolean,
    @JvmField val calculateEcpmRecursiveEnabled: Boolean,
    @JvmField val calculateEcpmRecursiveFallbackEnabled: Boolean,
    @JvmField val useAllCustomProperties: Boolean,
    @JvmField val adChoicesPosition: Int?,
    @JvmField val mediaAspectRatio: Int?,
    val expirationTime: Duration?,
    @JvmField val customKeyVals: Map<String, String>?,
    @JvmField val useHardAdapterReference: Boolean,
)
