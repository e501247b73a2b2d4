/*
 * Wraps a Pangle rewarded ad behind the mediator's RewardedAdapter contract. onLoad requests an ad
 * for the configured placement. The success callback stores the ad, making isReady true, and
 * notifies the load listener, while errors become RequestFailed failures. onShowed attaches an
 * interaction listener and shows the stored ad, forwarding shown, clicked and dismissed events to
 * the show listener and earned rewards to the reward listener. onDestroy detaches the listener and
 * clears the stored ad.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.mediation

import android.app.Activity

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.entities.PangleLoadParams
import com.drabenex.xmediator.mediation.pangle.utils.pangle

internal class PangleRewardedAdapter(private val pangleLoadParams: PangleLoadParams) : RewardedAdapter() {

    /**
     * Non-null from a successful load until onDestroy, and a failed load does not clear an earlier
     * ad.
     */
    private var rewardedAd: PAGRewardedAd? = null
    private val tag: String = "Rewarded"

    override fun isReady(): Boolean {
        return rewardedAd != null
    }

    override fun onLoad() {
        XMediatorLogger.debug(Category.pangle) { "$tag: onLoad" }
        PAGRewardedAd.loadAd(pangleLoadParams.placementId, PAGRewardedRequest(), makeAdLoadListener())
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.pangle) { "$tag: onShowed" }
        // With no loaded ad this does nothing: nothing is shown and no callback is sent.
        rewardedAd?.let { rewardedAd ->
            rewardedAd.setAdInteractionListener(makeAdInteractionListener())
            rewardedAd.show(activity)
        }
    }

    override fun onDestroy() {
        XMediatorLogger.debug(Category.pangle) { "$tag: onDestroy" }
        // Detaches the listener set in onShowed before the reference is released.
        rewardedAd?.setAdInteractionListener(null)
        rewardedAd = null
    }

    private fun makeAdLoadListener(): PAGRewardedAdLoadListener =
        object : PAGRewardedAdLoadListener {
            override fun onAdLoaded(ad: PAGRewardedAd) {
                XMediatorLogger.info(Category.pangle) { "$tag: onAdLoaded" }
                // Stored before notifying, so isReady already returns true when the load listener
                // reacts.
                rewardedAd = ad
                loadListener?.onLoaded()
            }

            override fun onError(code: Int, message: String?) {
                // Code and message are passed on unchanged as the failure reason, and a load
                // listener that is unset just skips the event.
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(code, reason = message))
                XMediatorLogger.warning(Category.pangle) { "$tag: load fail Code: $code Message: $message" }
            }
        }

    private fun makeAdInteractionListener(): PAGRewardedAdInteractionListener =
        object : PAGRewardedAdInteractionListener {
            override fun onAdShowed() {
                XMediatorLogger.debug(Category.pangle) { "$tag: onAdShowed" }
                showListener?.onShowed()
            }

            override fun onAdClicked() {
                XMediatorLogger.debug(Category.pangle) { "$tag: onAdClicked" }
                showListener?.onClicked()
            }

            override fun onAdDismissed() {
                XMediatorLogger.debug(Category.pangle) { "$tag: onAdDismissed" }
                showListener?.onDismissed()
            }

            // The reward's name and amount are only logged, and onEarnReward receives neither.
            override fun onUserEarnedReward(rewardItem: PAGRewardItem) {
                XMediatorLogger.info(Category.pangle) {
                    "$tag: onUserEarnedReward ${rewardItem.rewardName} ${rewardItem.rewardAmount}"
                }
                rewardListener?.onEarnReward()
            }

            // A reward failure is only logged and reaches no listener, so the mediator is not told
            // of it.
            override fun onUserEarnedRewardFail(code: Int, message: String?) {
                XMediatorLogger.warning(Category.pangle) { "$tag: earned reward fail Code: $code Message: $message" }
            }
        }
}
