/*
 * Adapts a Pangle interstitial ad to the mediator's InterstitialAdapter contract. onLoad starts an
 * asynchronous request for the configured placement. A successful callback stores the returned ad,
 * which is what isReady reports, and notifies the load listener, while an error is passed on as a
 * RequestFailed. onShowed attaches an interaction listener and shows the stored ad, relaying
 * shown, clicked and dismissed events to the show listener. onDestroy detaches that listener and
 * drops the ad, so isReady turns false.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.mediation

import android.app.Activity

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.entities.PangleLoadParams
import com.drabenex.xmediator.mediation.pangle.utils.pangle

internal class PangleInterstitialAdapter(private val pangleLoadParams: PangleLoadParams) : InterstitialAdapter() {

    private val tag = "Interstitial"
    /**
     * Set only by a successful load callback and cleared only in onDestroy, so a failed load
     * leaves any earlier ad in place.
     */
    private var interstitialAd: PAGInterstitialAd? = null

    override fun isReady(): Boolean {
        return interstitialAd != null
    }

    override fun onLoad() {
        XMediatorLogger.debug(Category.pangle) { "$tag: onLoad" }

        val request = PAGInterstitialRequest()
        PAGInterstitialAd.loadAd(pangleLoadParams.placementId, request, loadListener())
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.pangle) { "$tag: onShowed" }

        // With no loaded ad this does nothing: nothing is shown and no show callback fires.
        interstitialAd?.let { ad ->
            ad.setAdInteractionListener(interactionListener())
            ad.show(activity)
        }
    }

    override fun onDestroy() {
        XMediatorLogger.debug(Category.pangle) { "$tag: onDestroy" }

        // Unhooks the listener attached in onShowed before the reference is dropped.
        interstitialAd?.setAdInteractionListener(null)
        interstitialAd = null
    }

    /**
     * A new listener object is built for every load request.
     */
    private fun loadListener(): PAGInterstitialAdLoadListener =
        object : PAGInterstitialAdLoadListener {

            override fun onAdLoaded(ad: PAGInterstitialAd) {
                XMediatorLogger.info(Category.pangle) { "$tag: onAdLoaded" }
                // Stored before notifying, so isReady already returns true when the load listener
                // reacts.
                interstitialAd = ad
                loadListener?.onLoaded()
            }

            override fun onError(code: Int, message: String?) {
                // The SDK's code and message are passed on unchanged as the failure reason, and a
                // load listener that is unset just skips the event.
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(code, reason = message))
                XMediatorLogger.warning(Category.pangle) { "$tag: load fail Code: $code Message: $message" }
            }
        }

    /**
     * Attached at show time rather than load time, so these events start only once onShowed runs.
     */
    private fun interactionListener(): PAGInterstitialAdInteractionListener =
        object : PAGInterstitialAdInteractionListener {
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
        }
}
