// Stand-in for the LevelPlay SDK's rewarded ad unit (com.unity3d.mediation.rewarded): loadAd runs the
// ad unit's auction (LevelPlay.auction) and answers on the main looper; showAd plays displayed, the
// impression data, clicked (for ad units in LevelPlay.clickedAdUnits), rewarded and closed.
package com.unity3d.mediation.rewarded

import android.app.Activity
import com.unity3d.mediation.AdUnit
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener

class LevelPlayRewardedAd(val adUnitId: String, config: Config) {
    private val adUnit = AdUnit(adUnitId, config.bidFloor, "rewarded_video")
    private var listener: LevelPlayRewardedAdListener? = null

    fun setListener(listener: LevelPlayRewardedAdListener?) { this.listener = listener }

    fun setImpressionDataListener(listener: LevelPlayImpressionDataListener?) { adUnit.impressionListener = listener }

    fun isAdReady() = adUnit.isReady()

    fun loadAd() = adUnit.load({ listener?.onAdLoaded(it) }, { listener?.onAdLoadFailed(it) })

    /**
     * The activity is ignored and no screen opens here, unlike the LevelPlay rewarded ad, which
     * plays full-screen.
     */
    fun showAd(activity: Activity, placementName: String? = null) = adUnit.show(
        { listener?.onAdDisplayFailed(it, LevelPlayAdInfo(adUnitId, "", "", 0.0)) },
        { listener?.onAdDisplayed(it) },
    ) { info, clicked ->
        if (clicked) listener?.onAdClicked(info)
        // Every show is rewarded with only the placement name, while the LevelPlay reward carries
        // a reward name and amount.
        listener?.onAdRewarded(LevelPlayReward(placementName), info)
        listener?.onAdClosed(info)
    }

    class Config private constructor(val bidFloor: Double?) {
        class Builder {
            private var bidFloor: Double? = null
            fun setBidFloor(bidFloor: Double) = apply { this.bidFloor = bidFloor }
            fun build() = Config(bidFloor)
        }
    }
}

/** The reward of a rewarded ad shown at [placementName]. */
data class LevelPlayReward(val placementName: String?)

interface LevelPlayRewardedAdListener {
    fun onAdLoaded(adInfo: LevelPlayAdInfo)
    fun onAdLoadFailed(error: LevelPlayAdError)
    fun onAdDisplayed(adInfo: LevelPlayAdInfo)
    fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo)
    fun onAdClicked(adInfo: LevelPlayAdInfo)
    fun onAdClosed(adInfo: LevelPlayAdInfo)
    fun onAdInfoChanged(adInfo: LevelPlayAdInfo)
    fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo)
}
