/*
 * Wraps one LevelPlay interstitial ad object and relays each of its SDK callbacks to the owner
 * that LevelPlayAdPool currently assigns, dropping callbacks while no owner is set. Construction
 * builds the SDK ad, starts an ad-quality monitor on it and installs the monitor's delegate as the
 * ad's listener, then registers for impression data. Load and info-change callbacks cache the
 * latest ad info and auction id, which the impression filter checks.
 */
package com.drabenex.xmediator.mediation.levelplay.pool

import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.mediation.levelplay.LevelPlayToggles
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener

/**
 * Pool entry for an interstitial ad instance bound to a particular ad unit.
 * Every LevelPlay callback of the underlying SDK ad object is forwarded to
 * the current [owner].
 */
internal class PooledInterstitialAd(
    val key: LevelPlayAdKey
) : LevelPlayInterstitialAdListener, LevelPlayImpressionDataListener, AdQualityAdMonitorListener {

    /**
     * Built once per entry, so every owner that later acquires this key reuses the same SDK ad
     * object.
     */
    val interstitial = LevelPlayInterstitialAd(
        key.adUnitId,
        LevelPlayInterstitialAd.Config.Builder().apply {
            key.bidFloor?.let { this.setBidFloor(it) }
        }.build()
    )

    /**
     * Declared after the interstitial because Kotlin initializes properties in order, and the
     * monitor needs the built ad.
     */
    val monitor: AdQualityAdMonitor =
        AdQualityServiceProvider.service.monitor(
            AdQualityAdInfo(
                ad = interstitial,
                adUnitId = key.adUnitId,
                adType = AdType.INTERSTITIAL,
                mediation = AdQualityMediation.LEVELPLAY,
            )
        ).also { monitor ->
            val delegate = monitor.start(this, this)
            // The SDK calls the delegate returned by start rather than this entry; the cast throws
            // ClassCastException if the delegate lacks the interstitial listener type.
            interstitial.setListener(delegate as LevelPlayInterstitialAdListener)
        }

    /**
     * Null when impressions come through the global LevelPlay listener.
     */
    private val impressionDataListener: LevelPlayImpressionDataListener?

    init {
        if (LevelPlayToggles.useAdFormatImpressionCallback) {
            val listener = LevelPlayImpressionDataListener { impressionData ->
                onImpressionSuccess(impressionData)
            }
            impressionDataListener = listener.also { interstitial.setImpressionDataListener(it) }
        } else {
            impressionDataListener = null
            // The global listener receives impressions for every LevelPlay ad, so
            // onImpressionSuccess filters them by format and auction id.
            LevelPlay.addImpressionDataListener(this)
        }
    }

    /**
     * The currently active [LevelPlayAdOwner] that will be notified of callbacks.
     */
    @Volatile
    var owner: LevelPlayAdOwner? = null

    /**
     * Written only by onAdLoaded and onAdInfoChanged; volatile so values written on a callback
     * thread are visible to other threads.
     */
    @Volatile
    var lastAdInfo: LevelPlayAdInfo? = null
        private set

    @Volatile
    var auctionId: String? = null
        private set

    /**
     * The volatile owner is read once per call; after the pool releases the owner, the callback is
     * dropped rather than queued.
     */
    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        lastAdInfo = adInfo
        auctionId = adInfo.auctionId
        owner?.onAdLoaded(adInfo)
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        owner?.onAdLoadFailed(error)
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        owner?.onAdDisplayed(adInfo)
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        owner?.onAdClicked(adInfo)
    }

    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        owner?.onAdClosed(adInfo)
    }

    override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
        owner?.onAdDisplayFailed(error, adInfo)
    }

    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
        lastAdInfo = adInfo
        auctionId = adInfo.auctionId
        owner?.onAdInfoChanged(adInfo)
    }

    override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
        if (impressionData.adFormat == "interstitial") {
            // Example: with the toggle off and a stored auction id of a1, an impression for a2 is
            // ignored, as is any impression with an id before the first load.
            if (LevelPlayToggles.useAdFormatImpressionCallback || impressionData.auctionId == auctionId) {
                owner?.onImpressionSuccess(impressionData)
            }
        }
    }

    override fun onAdBlocked(ad: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo) {
        owner?.onAdBlocked(ad, blockedInfo)
    }
}
