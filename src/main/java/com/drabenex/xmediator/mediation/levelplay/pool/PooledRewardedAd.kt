/*
 * Wraps one LevelPlay rewarded ad object and relays each SDK callback, rewards included, to the
 * owner that LevelPlayAdPool currently assigns, dropping callbacks while none is set. Construction
 * builds the SDK ad with the key's optional bid floor, starts an ad-quality monitor whose delegate
 * becomes the ad's listener, then registers for impression data. Load and info-change callbacks
 * cache the latest ad info and auction id, which the impression filter compares against.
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
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener

/**
 * Pool entry for a rewarded ad instance bound to a particular ad unit + bid floor.
 */
internal class PooledRewardedAd(
    val key: LevelPlayAdKey
) : LevelPlayRewardedAdListener, LevelPlayImpressionDataListener, AdQualityAdMonitorListener {

    val rewarded: LevelPlayRewardedAd = LevelPlayRewardedAd(
        key.adUnitId,
        LevelPlayRewardedAd.Config.Builder().apply {
            // A null bid floor leaves the builder untouched, so no floor is configured.
            key.bidFloor?.let { this.setBidFloor(it) }
        }.build()
    )

    /**
     * Must follow the rewarded property, since properties initialize in declaration order and the
     * monitor wraps the built ad.
     */
    val monitor: AdQualityAdMonitor =
        AdQualityServiceProvider.service.monitor(
            AdQualityAdInfo(
                ad = rewarded,
                adUnitId = key.adUnitId,
                adType = AdType.REWARDED,
                mediation = AdQualityMediation.LEVELPLAY,
            )
        ).also { monitor ->
            val delegate = monitor.start(this, this)
            // The SDK calls the delegate returned by start; the cast throws ClassCastException if
            // the delegate lacks the rewarded listener type.
            rewarded.setListener(delegate as LevelPlayRewardedAdListener)
        }

    private val impressionDataListener: LevelPlayImpressionDataListener?

    init {
        // The toggle is read here to choose the registration path, but onImpressionSuccess reads
        // it again on every call.
        if (LevelPlayToggles.useAdFormatImpressionCallback) {
            val listener = LevelPlayImpressionDataListener { impressionData ->
                onImpressionSuccess(impressionData)
            }
            impressionDataListener = listener.also { rewarded.setImpressionDataListener(it) }
        } else {
            impressionDataListener = null
            // The global listener sees impressions of all LevelPlay ads, so filtering by format
            // and auction id is required.
            LevelPlay.addImpressionDataListener(this)
        }
    }

    /**
     * The currently active [LevelPlayRewardedAdOwner] that will be notified of callbacks.
     */
    @Volatile
    var owner: LevelPlayRewardedAdOwner? = null

    @Volatile
    var lastAdInfo: LevelPlayAdInfo? = null
        private set

    /**
     * Null until the first load or info-change callback, so on the global path an impression with
     * an id cannot match before then.
     */
    @Volatile
    var auctionId: String? = null
        private set

    /**
     * The volatile owner is read once; callbacks arriving while the pool has no owner assigned are
     * lost.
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
        // Example: with the toggle off and a stored auction id of r7, a rewarded_video impression
        // for r7 is forwarded, but one for r8 is ignored.
        if (impressionData.adFormat == "rewarded_video") {
            if (LevelPlayToggles.useAdFormatImpressionCallback || impressionData.auctionId == auctionId) {
                owner?.onImpressionSuccess(impressionData)
            }
        }
    }

    /**
     * Rewards use the same ownership rule: a reward delivered while no owner is set is not kept.
     */
    override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {
        owner?.onAdRewarded(reward, adInfo)
    }

    override fun onAdBlocked(ad: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo) {
        owner?.onAdBlocked(ad, blockedInfo)
    }
}
