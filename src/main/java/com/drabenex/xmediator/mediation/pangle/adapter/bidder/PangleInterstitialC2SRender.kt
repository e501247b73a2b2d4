/*
 * Shows a Pangle interstitial that was loaded before this object was built, so onLoad only reports
 * the win and signals loaded. onShowed attaches the interaction listener and shows on the given
 * Activity. Show, click and dismiss events are then forwarded to showListener until onDestroy
 * detaches the listener.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.utils.pangleBidding

class PangleInterstitialC2SRender(private var interstitialAd: PAGInterstitialAd) : InterstitialAdapter() {

    /**
     * Returns true unconditionally, whatever state the Pangle ad is in.
     */
    override fun isReady(): Boolean = true

    private val tag: String = "Interstitial"

    override fun onLoad() {
        // Reports the win with the price from mediaExtraInfo; the price is null when it is missing
        // or not a Double.
        interstitialAd.win((interstitialAd.mediaExtraInfo["price"] as? Double))
        loadListener?.onLoaded()
    }

    override fun onShowed(activity: Activity) {
        // The listener is attached only at show time, so SDK callbacks before show reach nobody.
        interstitialAd.adInteractionListener = interactionListener()
        interstitialAd.show(activity)
    }

    override fun onDestroy() {
        XMediatorLogger.debug(Category.pangleBidding) { "$tag: onDestroy" }
        // Only the listener is cleared, so later SDK events stop reaching showListener; the ad
        // object itself is not destroyed here.
        interstitialAd.adInteractionListener = null
    }

    private fun interactionListener() = object : PAGInterstitialAdInteractionListener {
        override fun onAdShowed() {
            XMediatorLogger.debug(Category.pangleBidding) { "$tag: onAdShowed" }
            // Unlike the banner render, show events are passed on to showListener.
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
    }
}
