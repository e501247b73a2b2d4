/*
 * Reads eCPM estimates from a loaded Google ad's ResponseInfo, one source per method, and tags
 * each estimate with its source's name. Test ads are estimated at zero from their ad unit. Each
 * method returns null instead of throwing when the info, the key or a parse is missing.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd
import org.json.JSONObject

typealias ResultSink2 = AdFetcher

/** An eCPM estimated for a loaded Google ad and where it was read. */
data class EcpmEstimate(val ecpm: Float, val source: String)

/**
 * Estimates the eCPM of a loaded Google ad from its response: the bid price of the ad string it was
 * loaded with (when [fromBidding]), the price of the mediation group that served it (when
 * [fromWaterfall]) or the price its loaded ad source reports (when [fromAdapters]). Each estimate is
 * null when its source is off or holds no price.
 */
class AdFetcher(
    @JvmField val logger: AdapterLogger,
    @JvmField val isTest: Boolean,
    private val fromBidding: Boolean,
    private val fromWaterfall: Boolean,
    private val fromAdapters: Boolean,
) {
    /**
     * The ad_string extra is JSON whose price field holds the bid. For example, {"price": 1.25}
     * gives EcpmEstimate(1.25, "bidding"), while malformed JSON or a missing price gives null.
     */
    fun estimateFromBidding(info: ResponseInfo?): EcpmEstimate? =
        info?.responseExtras?.getString("ad_string")?.takeIf { fromBidding }
            ?.let { runCatching { JSONObject(it).getDouble("price").toFloat() }.getOrNull() }
            ?.let { EcpmEstimate(it, "bidding") }

    /**
     * The group eCPM arrives as a string: "0.8" gives 0.8, and a non-number gives null rather than
     * zero.
     */
    fun estimateFromWaterfall(info: ResponseInfo?): EcpmEstimate? =
        info?.responseExtras?.getString("mediation_group_ecpm")?.takeIf { fromWaterfall }
            ?.toFloatOrNull()?.let { EcpmEstimate(it, "waterfall") }

    /**
     * Reads the price from the loaded ad source's credentials, not from the response extras.
     */
    fun estimateFromAdapters(info: ResponseInfo?): EcpmEstimate? =
        info?.loadedAdapterResponseInfo?.credentials?.getString("ecpm")?.takeIf { fromAdapters }
            ?.toFloatOrNull()?.let { EcpmEstimate(it, "adapter") }

    fun estimateInterstitial(ad: InterstitialAd): EcpmEstimate? = estimateFromAdUnit(ad.adUnitId)

    fun estimateRewarded(ad: RewardedAd): EcpmEstimate? = estimateFromAdUnit(ad.adUnitId)

    /** A test ad unit's ads carry no price: they are estimated at zero. */
    private fun estimateFromAdUnit(adUnitId: String): EcpmEstimate? =
        EcpmEstimate(0f, "test").takeIf { isTest || adUnitId.startsWith("ca-app-pub-3940256099942544") }
}

/**
 * Both extensions hand this ad and the fetcher to the estimator class for their format.
 */
internal fun InterstitialAd.estimateInterstitialEcpm(fetcher: AdFetcher): EcpmEstimate? =
    InterstitialEcpmEstimator(fetcher, this).estimate()

internal fun RewardedAd.estimateRewardedEcpm(fetcher: AdFetcher): EcpmEstimate? =
    RewardedEcpmEstimator(fetcher, this).estimate()
