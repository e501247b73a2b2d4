/*
 * Owner contract for pooled rewarded ads, adding the reward callback to the base owner.
 */
package com.drabenex.xmediator.mediation.levelplay.pool

import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.rewarded.LevelPlayReward

internal interface LevelPlayRewardedAdOwner : LevelPlayAdOwner {
    fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo)
}
