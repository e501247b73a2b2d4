/*
 * Wraps the Facebook Audience Network RewardedVideoAd in the mediation RewardedAdapter contract.
 * onLoad creates the ad and starts a load whose config carries a RewardedListener and, if present,
 * a bid payload. The SDK calls back through that listener, which forwards load, click, impression,
 * reward and dismiss events to the inherited loadListener, showListener and rewardListener. onLoad
 * must run before isReady, onShowed or onDestroy, because all three read the lateinit ad.
 */
package com.drabenex.xmediator.mediation.facebook

import android.app.Activity
import android.content.Context

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.facebook.utils.facebook
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener

internal class FacebookRewardedAdapter(
    private val applicationContext: Context,
    private val params: FacebookLoadParams
) : RewardedAdapter() {

    /**
     * Assigned only in onLoad; any read before that throws UninitializedPropertyAccessException.
     */
    private lateinit var rewardedVideoAd: RewardedVideoAd

    override fun isReady(): Boolean {
        // Being loaded is not enough: an ad that loaded but was later invalidated reports not
        // ready.
        return rewardedVideoAd.isAdLoaded && !rewardedVideoAd.isAdInvalidated
    }

    override fun onLoad() {
        XMediatorLogger.debug(Category.facebook) { "Rewarded call onLoad placement ${params.placementId}" }
        // Each load builds a new ad object, so the listener and bid are attached again on every
        // call.
        rewardedVideoAd = RewardedVideoAd(applicationContext, params.placementId)
        val loadAdConfig = buildLoadAdConfig(rewardedVideoAd, params.payload)
        rewardedVideoAd.loadAd(loadAdConfig)
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.facebook) { "Rewarded call onShowed placement ${params.placementId}" }
        // A false result means the SDK did not start showing, and that is reported as a show
        // failure at once. A successful show is reported later, from onLoggingImpression.
        if (!rewardedVideoAd.show()) {
            XMediatorLogger.info(Category.facebook) { "Rewarded onError placement ${params.placementId} with show false" }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    errorName = "fail_to_show"
                )
            )
        }
    }

    override fun onDestroy() {
        XMediatorLogger.debug(Category.facebook) { "Rewarded call destroy placement ${params.placementId}" }
        rewardedVideoAd.destroy()
    }

    private inner class RewardedListener : RewardedVideoAdListener {

        override fun onAdLoaded(ad: Ad) {
            XMediatorLogger.debug(Category.facebook) { "Rewarded onAdLoaded placement ${params.placementId}" }
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        override fun onError(ad: Ad, adError: AdError) {
            XMediatorLogger.info(Category.facebook) { "Rewarded onError placement ${params.placementId} with ${adError.errorCode}/${adError.errorMessage}" }
            // The failure is treated as a load failure or a show failure depending on which
            // listeners are set, as isLoading decides.
            if (isLoading()) { //load error
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(
                        adapterCode = adError.errorCode
                    )
                )
            } else {
                showListener?.onFailedToShow(
                    AdapterShowError.ShowFailed(
                        adError.errorCode
                    )
                )
            }
        }

        override fun onAdClicked(ad: Ad) {
            XMediatorLogger.debug(Category.facebook) { "Rewarded onAdClicked placement ${params.placementId}" }
            showListener?.onClicked()
        }

        override fun onLoggingImpression(ad: Ad) {
            XMediatorLogger.debug(Category.facebook) { "Rewarded onLoggingImpression placement ${params.placementId}" }
            // One SDK impression callback drives both the showed event and the network impression
            // event.
            showListener?.onShowed()
            showListener?.onNetworkImpression()
        }

        override fun onRewardedVideoCompleted() {
            XMediatorLogger.debug(Category.facebook) { "Rewarded onRewardedVideoCompleted placement ${params.placementId}" }
            // The reward is granted when the video completes, which is separate from and may come
            // before the dismiss event.
            rewardListener?.onEarnReward()
        }

        override fun onRewardedVideoClosed() {
            XMediatorLogger.debug(Category.facebook) { "Rewarded onRewardedVideoClosed placement ${params.placementId}" }
            showListener?.onDismissed()
        }
    }

    private fun buildLoadAdConfig(rewardedVideoAd: RewardedVideoAd, payload: String?): RewardedVideoAd.RewardedVideoLoadAdConfig {
        XMediatorLogger.debug(Category.facebook) { "Rewarded buildLoadAdConfig placement ${params.placementId} with payload $payload" }
        val rewardedLoadConfigBuilder = rewardedVideoAd.buildLoadAdConfig()
        rewardedLoadConfigBuilder.withAdListener(RewardedListener())
        // With a null payload no bid is attached; a non-null payload is passed to the SDK as the
        // bid.
        payload?.let { rewardedLoadConfigBuilder.withBid(it) }
        return rewardedLoadConfigBuilder.build()
    }

    private fun isLoading(): Boolean {
        // Infers the phase from which listeners are set. With a load listener and no show
        // listener, this is treated as loading. Once a show listener is set, errors count as show
        // failures. With neither listener set, it returns false.
        return showListener == null && loadListener != null
    }
}
