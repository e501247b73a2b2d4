/*
 * Adapts the ironSource bidding interstitial API to the mediator's InterstitialAdapter base class.
 * onLoad() sends a request built from the instance id and the bid payload to InterstitialAdLoader.
 * One Listener instance receives the loader's result, stores the loaded InterstitialAd and reports
 * its ad id to loadListener. onShowed() attaches that same Listener to the stored ad and shows it
 * in the given activity, and later show events are forwarded to showListener. isReady() asks the
 * stored ad directly, and onDestroy() drops the ad and detaches the listener.
 */
package com.drabenex.xmediator.mediation.ironsource.bidding

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.interstitial.InterstitialAd
import com.unity3d.ironsourceads.interstitial.InterstitialAdListener
import com.unity3d.ironsourceads.interstitial.InterstitialAdLoader
import com.unity3d.ironsourceads.interstitial.InterstitialAdLoaderListener
import com.unity3d.ironsourceads.interstitial.InterstitialAdRequest
import java.lang.ref.WeakReference

internal class IronSourceInterstitialBiddingAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val instanceId: String,
    private val payload: String
) : InterstitialAdapter() {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    /**
     * Returns false when no ad is stored, which covers the time before a load, after a failed load
     * and after onDestroy().
     */
    override fun isReady(): Boolean = interstitialAd?.isReadyToShow ?: false

    private val listener = Listener()
    /**
     * Set only by onInterstitialAdLoaded and cleared by onDestroy().
     */
    private var interstitialAd: InterstitialAd? = null

    override fun onLoad() {
        val logTag = Category.ironSource
        XMediatorLogger.debug(logTag) { "Interstitial bidding adapter load() called" }
        
        // The activity is only checked for presence here; the request below does not take it, and
        // showing uses the activity passed to onShowed.
        val activity = activityWeakReference.get()
        if (activity == null) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorName = "MISSING_ACTIVITY"
                )
            )
            return
        }

        val request = InterstitialAdRequest.Builder(
            instanceId,
            payload
        ).build()

        // The outcome arrives asynchronously as either onInterstitialAdLoaded or
        // onInterstitialAdLoadFailed on listener.
        InterstitialAdLoader.loadAd(request, listener)
    }

    override fun onShowed(activity: Activity) {
        val logTag = Category.ironSource
        XMediatorLogger.debug(logTag) { "Interstitial bidding adapter onShowed() called" }
        
        // The ad listener is attached before show(), so the shown, failed, clicked and dismissed
        // callbacks that show triggers reach this adapter.
        interstitialAd?.setListener(listener)
        interstitialAd?.show(activity)
    }

    override fun onDestroy() {
        // Detaching the listener stops late ad events from reaching showListener, and dropping the
        // reference makes isReady() return false.
        interstitialAd?.setListener(null)
        interstitialAd = null
    }

    private inner class Listener : InterstitialAdLoaderListener, InterstitialAdListener {
        // Interstitial Ad Loader Listener
        override fun onInterstitialAdLoaded(interstitialAd: InterstitialAd) {
            val logTag = Category.ironSource
            XMediatorLogger.info(logTag) { "onInterstitialAdLoaded: ${interstitialAd.adInfo}" }
            
            // The qualified this is needed because the parameter has the same name as the property
            // and would otherwise shadow it.
            this@IronSourceInterstitialBiddingAdapter.interstitialAd = interstitialAd
            loadListener?.onLoaded(
                AdapterLoadInfo(creativeId = interstitialAd.adInfo.adId)
            )
        }

        override fun onInterstitialAdLoadFailed(error: IronSourceError) {
            val logTag = Category.ironSource
            XMediatorLogger.info(logTag) { "onInterstitialAdLoadFailed: $error" }
            
            // A failed load leaves interstitialAd unchanged and reports the ironSource error code
            // and message.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    adapterCode = error.errorCode,
                    reason = error.errorMessage
                )
            )
        }

        // Interstitial Ad Listener
        override fun onInterstitialAdShown(interstitialAd: InterstitialAd) {
            val logTag = Category.ironSource
            XMediatorLogger.debug(logTag) { "onInterstitialAdShown: ${interstitialAd.adInfo}" }
            showListener?.onShowed()
        }

        override fun onInterstitialAdFailedToShow(interstitialAd: InterstitialAd, error: IronSourceError) {
            val logTag = Category.ironSource
            XMediatorLogger.warning(logTag) { "onInterstitialAdFailedToShow: interstitialAd=${interstitialAd.adInfo}, $error" }
            
            // Only the error code is forwarded; the error message appears in the log line above.
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    adapterCode = error.errorCode
                )
            )
        }

        override fun onInterstitialAdClicked(interstitialAd: InterstitialAd) {
            val logTag = Category.ironSource
            XMediatorLogger.debug(logTag) { "onInterstitialAdClicked: ${interstitialAd.adInfo}" }
            showListener?.onClicked()
        }

        override fun onInterstitialAdDismissed(interstitialAd: InterstitialAd) {
            val logTag = Category.ironSource
            XMediatorLogger.debug(logTag) { "onInterstitialAdDismissed: ${interstitialAd.adInfo}" }
            // Dismissal is forwarded as is; the stored ad is kept until onDestroy() clears it.
            showListener?.onDismissed()
        }
    }
}
