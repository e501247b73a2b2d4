package com.weldedor.android.xmediator.unityproxy.fullscreen

/**
 * Adds the reward callback to the full-screen callbacks for rewarded ads.
 */
interface UnityRewardedAdsListener : UnityFullScreenListener {

    /**
     * Ad earned reward
     *
     * @param placementId the placement unit identifier
     */
    fun onEarnedReward(placementId: String)
}
