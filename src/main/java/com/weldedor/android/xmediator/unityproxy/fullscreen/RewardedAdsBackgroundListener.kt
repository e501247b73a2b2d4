/*
 * The load, show and other relays come from the app-open base; only the reward callback is added,
 * and it uses its own typed reference to the rewarded listener.
 */
package com.weldedor.android.xmediator.unityproxy.fullscreen

import com.weldedor.android.xmediator.core.api.RewardedAds
import java.util.concurrent.Executor

/** Relays rewarded callbacks, the reward included, to the Unity listener as DTOs. */
internal class RewardedAdsBackgroundListener(
    private val rewardedListener: UnityRewardedAdsListener,
    private val backgroundThreadExecutor: Executor
) : AppOpenAdsBackgroundListener(rewardedListener, backgroundThreadExecutor), RewardedAds.Listener {
    override fun onEarnedReward(placementId: String) {
        // Posted like the other callbacks, so it arrives in the executor's order.
        backgroundThreadExecutor.execute { rewardedListener.onEarnedReward(placementId) }
    }
}
