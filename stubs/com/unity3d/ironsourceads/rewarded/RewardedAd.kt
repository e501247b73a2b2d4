// Stand-in for the ironSource Ads SDK's bidding rewarded (com.unity3d.ironsourceads.rewarded):
// loadAd answers on the main looper with an ad made from the request's markup when that markup is a bid
// of the initialized app (IronSourceAds.adIdOf), else fails with 1058; a show plays shown, the
// reward and dismissed, or fails when the ad was shown already.
package com.unity3d.ironsourceads.rewarded

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.AdInfo
import com.unity3d.ironsourceads.INVALID_MARKUP
import com.unity3d.ironsourceads.IronSourceAds

class RewardedAdRequest private constructor(val instanceId: String, val adm: String) {
    class Builder(private val instanceId: String, private val adm: String) {
        fun build() = RewardedAdRequest(instanceId, adm)
    }
}

interface RewardedAdLoaderListener {
    fun onRewardedAdLoaded(rewardedAd: RewardedAd)
    fun onRewardedAdLoadFailed(error: IronSourceError)
}

interface RewardedAdListener {
    fun onRewardedAdShown(rewardedAd: RewardedAd)
    fun onRewardedAdFailedToShow(rewardedAd: RewardedAd, error: IronSourceError)
    fun onRewardedAdClicked(rewardedAd: RewardedAd)
    fun onRewardedAdDismissed(rewardedAd: RewardedAd)
    fun onUserEarnedReward(rewardedAd: RewardedAd)
}

object RewardedAdLoader {
    fun loadAd(request: RewardedAdRequest, listener: RewardedAdLoaderListener) {
        Handler(Looper.getMainLooper()).post {
            IronSourceAds.adIdOf(request.adm)?.let { listener.onRewardedAdLoaded(RewardedAd(AdInfo(it))) }
                ?: listener.onRewardedAdLoadFailed(INVALID_MARKUP)
        }
    }
}

class RewardedAd internal constructor(val adInfo: AdInfo) {
    private var listener: RewardedAdListener? = null

    var isReadyToShow: Boolean = true
        private set

    fun setListener(listener: RewardedAdListener?) { this.listener = listener }

    fun show(activity: Activity) {
        Handler(Looper.getMainLooper()).post {
            val listener = listener ?: return@post
            if (!isReadyToShow) return@post listener.onRewardedAdFailedToShow(this, IronSourceError(509, "shown already"))
            isReadyToShow = false
            listener.onRewardedAdShown(this)
            // The reward is granted on every show, with no viewing required; the SDK grants it
            // only when the user has earned it.
            listener.onUserEarnedReward(this)
            listener.onRewardedAdDismissed(this)
        }
    }
}
