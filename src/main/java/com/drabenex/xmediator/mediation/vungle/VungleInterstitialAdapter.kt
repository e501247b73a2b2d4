/*
 * Wraps a Vungle InterstitialAd for the mediation layer. onLoad builds the ad with a chosen
 * context and placement and loads it from the bid markup. The SDK's callbacks are then forwarded
 * through the base class's load and show listeners. The nullable interstitialAd field is the
 * shared state: isReady and onShowed act on it, and onDestroy clears it, so both become no-ops
 * until the next onLoad.
 */
package com.drabenex.xmediator.mediation.vungle

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.vungle.entities.VungleLoadParams
import com.drabenex.xmediator.mediation.vungle.utils.vungle
import com.vungle.ads.BaseAd
import com.vungle.ads.InterstitialAd
import com.vungle.ads.InterstitialAdListener
import com.vungle.ads.VungleError
import java.lang.ref.WeakReference

internal class VungleInterstitialAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val application: Application,
    private val loadParams: VungleLoadParams
) : InterstitialAdapter() {
    /**
     * Null before the first onLoad and after onDestroy; each onLoad assigns a new ad instance.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * Reports false whenever no ad exists; otherwise it defers to the SDK's own playability check.
     */
    override fun isReady(): Boolean = interstitialAd?.canPlayAd() ?: false

    override fun onLoad() {
        interstitialAd = InterstitialAd(provideContext(), loadParams.placementId).apply {
            // The listener is attached before load is called, so the load result has somewhere to
            // go.
            adListener = interstitialListener
            load(loadParams.adMarkup)
        }
    }

    override fun onShowed(activity: Activity) {
        interstitialAd?.play()
    }

    override fun onDestroy() {
        // Detaching the listener first stops late SDK callbacks from reaching this adapter's load
        // and show listeners after teardown.
        interstitialAd?.adListener = null
        interstitialAd = null
    }

    /**
     * With the flag set, the application is always used. Otherwise the activity is preferred,
     * falling back to the application once the weak reference has been cleared.
     */
    private fun provideContext(): Context =
        if (loadParams.useApplicationContextForFullscreen) {
            XMediatorLogger.debug(Category.vungle) { "Using application context to load interstitial ad." }
            application
        } else {
            activityWeakReference.get() ?: application
        }

    private val interstitialListener = object : InterstitialAdListener {
        override fun onAdLoaded(baseAd: BaseAd) {
            XMediatorLogger.info(Category.vungle) { "Interstitial.Loaded for: ${baseAd.placementId}, creativeId: ${baseAd.creativeId}" }
            loadListener?.onLoaded(baseAd.creativeId)
        }

        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
            XMediatorLogger.info(Category.vungle) { "Interstitial.LoadOnError: Code ${adError.code} - ${adError.errorMessage}" }
            // Keeps both the SDK error code and message for a load failure, whereas the show
            // failure below passes only the code.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adError.code, reason = adError.errorMessage))
        }

        override fun onAdStart(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) { "Interstitial.OnShowed for: ${baseAd.placementId}" }
            showListener?.onShowed()
        }

        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
            XMediatorLogger.error(Category.vungle) { "Interstitial.ShowOnError: Code ${adError.code} - ${adError.errorMessage}" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(adError.code))
        }

        override fun onAdImpression(baseAd: BaseAd) {
            XMediatorLogger.info(Category.vungle) { "Interstitial.OnNetworkImpression for: ${baseAd.placementId}" }
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) { "Interstitial.OnClicked for: ${baseAd.placementId}" }
            showListener?.onClicked()
        }

        override fun onAdEnd(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) { "Interstitial.OnDismissed for: ${baseAd.placementId}" }
            showListener?.onDismissed()
        }

        // Only logged; no listener call is made for this event.
        override fun onAdLeftApplication(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) { "Interstitial.OnLeftApplication for: ${baseAd.placementId}" }
        }
    }
}
