// Stand-in for the ironSource Ads SDK's bidding interstitial (com.unity3d.ironsourceads.interstitial):
// loadAd answers on the main looper with an ad made from the request's markup when that markup is a bid
// of the initialized app (IronSourceAds.adIdOf), else fails with 1058; a show plays shown and
// dismissed, or fails when the ad was shown already.
package com.unity3d.ironsourceads.interstitial

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.AdInfo
import com.unity3d.ironsourceads.INVALID_MARKUP
import com.unity3d.ironsourceads.IronSourceAds

class InterstitialAdRequest private constructor(val instanceId: String, val adm: String) {
    class Builder(private val instanceId: String, private val adm: String) {
        fun build() = InterstitialAdRequest(instanceId, adm)
    }
}

interface InterstitialAdLoaderListener {
    fun onInterstitialAdLoaded(interstitialAd: InterstitialAd)
    fun onInterstitialAdLoadFailed(error: IronSourceError)
}

interface InterstitialAdListener {
    fun onInterstitialAdShown(interstitialAd: InterstitialAd)
    fun onInterstitialAdFailedToShow(interstitialAd: InterstitialAd, error: IronSourceError)
    fun onInterstitialAdClicked(interstitialAd: InterstitialAd)
    fun onInterstitialAdDismissed(interstitialAd: InterstitialAd)
}

object InterstitialAdLoader {
    fun loadAd(request: InterstitialAdRequest, listener: InterstitialAdLoaderListener) {
        Handler(Looper.getMainLooper()).post {
            IronSourceAds.adIdOf(request.adm)?.let { listener.onInterstitialAdLoaded(InterstitialAd(AdInfo(it))) }
                ?: listener.onInterstitialAdLoadFailed(INVALID_MARKUP)
        }
    }
}

class InterstitialAd internal constructor(val adInfo: AdInfo) {
    private var listener: InterstitialAdListener? = null

    var isReadyToShow: Boolean = true
        private set

    fun setListener(listener: InterstitialAdListener?) { this.listener = listener }

    /**
     * The activity is ignored and nothing is displayed, and clicks are never reported; the SDK
     * shows the ad full screen and reports the user's clicks.
     */
    fun show(activity: Activity) {
        Handler(Looper.getMainLooper()).post {
            val listener = listener ?: return@post
            if (!isReadyToShow) return@post listener.onInterstitialAdFailedToShow(this, IronSourceError(509, "shown already"))
            isReadyToShow = false
            listener.onInterstitialAdShown(this)
            listener.onInterstitialAdDismissed(this)
        }
    }
}
