// Stand-in for the LevelPlay SDK's interstitial ad unit (com.unity3d.mediation.interstitial): loadAd
// runs the ad unit's auction (LevelPlay.auction) and answers on the main looper; showAd plays
// displayed, the impression data, clicked (for ad units in LevelPlay.clickedAdUnits) and closed.
package com.unity3d.mediation.interstitial

import android.app.Activity
import com.unity3d.mediation.AdUnit
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener

class LevelPlayInterstitialAd(val adUnitId: String, config: Config) {
    private val adUnit = AdUnit(adUnitId, config.bidFloor, "interstitial")
    private var listener: LevelPlayInterstitialAdListener? = null

    fun setListener(listener: LevelPlayInterstitialAdListener?) { this.listener = listener }

    fun setImpressionDataListener(listener: LevelPlayImpressionDataListener?) { adUnit.impressionListener = listener }

    fun isAdReady() = adUnit.isReady()

    fun loadAd() = adUnit.load({ listener?.onAdLoaded(it) }, { listener?.onAdLoadFailed(it) })

    /**
     * This stub ignores activity and placementName and opens no screen, unlike the LevelPlay
     * interstitial, which shows its ad full-screen over the activity.
     */
    fun showAd(activity: Activity, placementName: String? = null) = adUnit.show(
        { listener?.onAdDisplayFailed(it, LevelPlayAdInfo(adUnitId, "", "", 0.0)) },
        { listener?.onAdDisplayed(it) },
    ) { info, clicked ->
        if (clicked) listener?.onAdClicked(info)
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

interface LevelPlayInterstitialAdListener {
    fun onAdLoaded(adInfo: LevelPlayAdInfo)
    fun onAdLoadFailed(error: LevelPlayAdError)
    fun onAdDisplayed(adInfo: LevelPlayAdInfo)
    fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo)
    fun onAdClicked(adInfo: LevelPlayAdInfo)
    fun onAdClosed(adInfo: LevelPlayAdInfo)
    fun onAdInfoChanged(adInfo: LevelPlayAdInfo)
}
