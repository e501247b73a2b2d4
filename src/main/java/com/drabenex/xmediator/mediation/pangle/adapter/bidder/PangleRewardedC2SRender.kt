/*
 * Plays back a rewarded ad that was already loaded during bidding. onLoad reports the win to the
 * SDK and signals readiness at once, and onShowed attaches the interaction listener and then shows
 * the ad. That listener relays shown, click, dismiss and reward events to the listeners inherited
 * from RewardedAdapter. onDestroy detaches the listener, so later SDK callbacks reach nothing.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.utils.pangleBidding

class PangleRewardedC2SRender(private var rewardedAd: PAGRewardedAd) : RewardedAdapter() {
    private val tag = "Rewarded"

    override fun onLoad() {
        val price = rewardedAd.mediaExtraInfo["price"] as? Double
        // The price is read again from the ad itself, and if it is missing or not a Double, win
        // receives null.
        rewardedAd.win(price)
        loadListener?.onLoaded()
    }

    override fun onShowed(activity: Activity) {
        // Set before show, so the showed callback cannot fire before anything is listening.
        rewardedAd.adInteractionListener = interactionListener()
        rewardedAd.show(activity)
    }

    override fun onDestroy() {
        rewardedAd.adInteractionListener = null
    }

    private fun interactionListener() = object : PAGRewardedAdInteractionListener {
        override fun onAdShowed() {
            XMediatorLogger.debug(Category.pangleBidding) { "$tag: onAdShowed" }
            showListener?.onShowed()
        }

        override fun onAdClicked() {
            XMediatorLogger.debug(Category.pangleBidding) { "$tag: onAdClicked" }
            showListener?.onClicked()
        }

        override fun onAdDismissed() {
            XMediatorLogger.debug(Category.pangleBidding) { "$tag: onAdDismissed" }
            showListener?.onDismissed()
        }

        override fun onUserEarnedReward(rewardItem: PAGRewardItem?) {
            XMediatorLogger.info(Category.pangleBidding) { "$tag: onUserEarnedReward ${rewardItem?.rewardName} ${rewardItem?.rewardAmount}" }
            rewardListener?.onEarnReward()
        }

        // A reward failure is only logged, and no listener hears of it.
        override fun onUserEarnedRewardFail(code: Int, message: String?) {
            XMediatorLogger.warning(Category.pangleBidding) { "$tag: earned reward fail Code: $code Message: $message" }
        }
    }

    /**
     * Always true, because the ad arrives already loaded through the constructor.
     */
    override fun isReady(): Boolean = true
}
