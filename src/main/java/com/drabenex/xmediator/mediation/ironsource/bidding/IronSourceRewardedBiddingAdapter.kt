/*
 * Loads and shows one bidding rewarded ad through the IronSource ads SDK and turns its callbacks
 * into this mediation layer's load, show and reward listeners. onLoad builds a request from the
 * instance id and bid payload and passes it to RewardedAdLoader. The single Listener instance
 * receives the loader result, stores the ad and reports success or failure. onShowed attaches that
 * same Listener to the stored ad before showing it, so show, click, dismiss and reward events come
 * back through it. isReady depends on an ad having arrived, and onDestroy detaches the listener
 * and drops the ad.
 */
package com.drabenex.xmediator.mediation.ironsource.bidding

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.rewarded.RewardedAd
import com.unity3d.ironsourceads.rewarded.RewardedAdListener
import com.unity3d.ironsourceads.rewarded.RewardedAdLoader
import com.unity3d.ironsourceads.rewarded.RewardedAdLoaderListener
import com.unity3d.ironsourceads.rewarded.RewardedAdRequest
import java.lang.ref.WeakReference

/**
 * The Activity is held weakly and is read only to confirm that one still exists before a load.
 */
internal class IronSourceRewardedBiddingAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val instanceId: String,
    private val payload: String,
) : RewardedAdapter() {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null

    /**
     * One object implements both the loader and the ad callbacks, so the same instance is passed
     * to loadAd and to setListener.
     */
    private val listener = Listener()
    /**
     * Set only by onRewardedAdLoaded and cleared by onDestroy; null means no ad is loaded.
     */
    private var rewardedAd: RewardedAd? = null

    /**
     * False while no ad is stored, for example before the loader callback or after onDestroy.
     */
    override fun isReady(): Boolean = rewardedAd?.isReadyToShow ?: false

    override fun onLoad() {
        XMediatorLogger.debug(Category.ironSource) { "Rewarded bidding adapter load() called" }
        // A cleared weak reference fails the load at once with reason MISSING_ACTIVITY and a null
        // adapter code, without calling the SDK.
        if (activityWeakReference.get() == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY"))
            return
        }

        val rewardedAdRequest: RewardedAdRequest = RewardedAdRequest.Builder(instanceId, payload).build()
        RewardedAdLoader.loadAd(rewardedAdRequest, listener)
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.ironSource) { "Rewarded bidding adapter onShowed() called" }
        // The listener is attached just before show so display callbacks reach showListener; if no
        // ad was loaded, both calls do nothing.
        rewardedAd?.setListener(listener)
        rewardedAd?.show(activity)
    }

    override fun onDestroy() {
        // Detaching first means later SDK callbacks no longer reach this adapter's listeners after
        // teardown.
        rewardedAd?.setListener(null)
        rewardedAd = null
    }

    private inner class Listener : RewardedAdLoaderListener, RewardedAdListener {

        override fun onRewardedAdLoaded(rewardedAd: RewardedAd) {
            XMediatorLogger.info(Category.ironSource) { "onRewardedAdLoaded: ${rewardedAd.adInfo}" }
            // Qualified with the outer class because the parameter shadows the field; isReady and
            // onShowed read the stored ad.
            this@IronSourceRewardedBiddingAdapter.rewardedAd = rewardedAd
            // The SDK's ad id is passed on as the creative id.
            loadListener?.onLoaded(AdapterLoadInfo(creativeId = rewardedAd.adInfo.adId))
        }

        override fun onRewardedAdLoadFailed(error: IronSourceError) {
            XMediatorLogger.info(Category.ironSource) { "onRewardedAdLoadFailed: $error" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    adapterCode = error.errorCode,
                    reason = error.errorMessage,
                )
            )
        }

        override fun onRewardedAdShown(rewardedAd: RewardedAd) {
            XMediatorLogger.debug(Category.ironSource) { "onRewardedAdShown: ${rewardedAd.adInfo}" }
            showListener?.onShowed()
        }

        override fun onRewardedAdFailedToShow(
            rewardedAd: RewardedAd,
            error: IronSourceError,
        ) {
            XMediatorLogger.warning(Category.ironSource) { "onRewardedAdFailedToShow: rewardedAd=${rewardedAd.adInfo}, $error" }
            // Only the error code is forwarded; the message is logged above but not passed on.
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    adapterCode = error.errorCode,
                )
            )
        }

        override fun onRewardedAdClicked(rewardedAd: RewardedAd) {
            XMediatorLogger.debug(Category.ironSource) { "onRewardedAdClicked: ${rewardedAd.adInfo}" }
            showListener?.onClicked()
        }

        override fun onRewardedAdDismissed(rewardedAd: RewardedAd) {
            XMediatorLogger.debug(Category.ironSource) { "onRewardedAdDismissed: ${rewardedAd.adInfo}" }
            showListener?.onDismissed()
        }

        override fun onUserEarnedReward(rewardedAd: RewardedAd) {
            XMediatorLogger.info(Category.ironSource) { "onUserEarnedReward: ${rewardedAd.adInfo}" }
            // The reward goes to rewardListener, not showListener.
            rewardListener?.onEarnReward()
        }
    }
}
