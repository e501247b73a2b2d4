/*
 * Wraps a Facebook InterstitialAd in the mediation InterstitialAdapter lifecycle. onLoad creates
 * the ad and requests it with a config that carries a new listener and the optional bid payload.
 * isReady checks the ad's state, onShowed displays it, and onDestroy releases it. interstitialAd
 * is lateinit, so onLoad must run before isReady, onShowed or onDestroy, which otherwise throw.
 * The listener passes SDK callbacks to loadListener or showListener and sends each error to one of
 * them depending on whether a show listener is attached yet.
 */
package com.drabenex.xmediator.mediation.facebook

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.facebook.utils.facebook
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

class FacebookInterstitialAdapter(
    private val applicationContext: Context,
    private val params: FacebookLoadParams
) : InterstitialAdapter() {

    private lateinit var interstitialAd: InterstitialAd

    /**
     * Ready only while the ad is loaded and not invalidated; for example, loaded true with
     * invalidated true gives false.
     */
    override fun isReady(): Boolean = interstitialAd.isAdLoaded && !interstitialAd.isAdInvalidated

    override fun onLoad() {
        XMediatorLogger.debug(Category.facebook) { "Interstitial call onLoad placement ${params.placementId}" }
        interstitialAd = InterstitialAd(applicationContext, params.placementId)

        interstitialAd.loadAd(
            interstitialAd
                .buildLoadAdConfig(params.payload)
        )
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.facebook) { "Interstitial call onShowed placement ${params.placementId}" }
        // A false return means the SDK did not display the ad. No SDK error code exists in that
        // case, so the failure is reported with a null code and a fixed reason.
        if (!interstitialAd.show()) {
            XMediatorLogger.info(Category.facebook) { "Interstitial onError placement ${params.placementId} with fail to show false" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(null, "fail_to_show"))
        }
    }

    override fun onDestroy() {
        XMediatorLogger.debug(Category.facebook) { "Interstitial call destroy placement ${params.placementId}" }
        interstitialAd.destroy()
    }

    /**
     * The bid is added only when payload is non-null; each call also attaches a fresh listener
     * from createListener.
     */
    private fun InterstitialAd.buildLoadAdConfig(payload: String?): InterstitialAd.InterstitialLoadAdConfig {
        XMediatorLogger.debug(Category.facebook) { "Interstitial buildLoadAdConfig placement ${params.placementId} with payload $payload" }
        return buildLoadAdConfig()
            .withAdListener(createListener())
            .apply { payload?.let { withBid(it) } }
            .build()
    }

    /**
     * The listener reads showListener and loadListener when each callback fires, so listeners
     * attached after onLoad still receive events.
     */
    private fun createListener() = object : InterstitialAdListener {

        override fun onInterstitialDisplayed(ad: Ad) {
            XMediatorLogger.debug(Category.facebook) { "Interstitial onInterstitialDisplayed placement ${params.placementId}" }
            showListener?.onShowed()
        }

        override fun onAdClicked(ad: Ad) {
            XMediatorLogger.debug(Category.facebook) { "Interstitial onAdClicked placement ${params.placementId}" }
            showListener?.onClicked()
        }

        override fun onInterstitialDismissed(ad: Ad) {
            XMediatorLogger.debug(Category.facebook) { "Interstitial onInterstitialDismissed placement ${params.placementId}" }
            showListener?.onDismissed()
        }

        override fun onError(ad: Ad, adError: AdError) {
            XMediatorLogger.info(Category.facebook) { "Interstitial onError placement ${params.placementId} with ${adError.errorCode}/${adError.errorMessage}" }
            // Errors while loading go to loadListener as request failures, and later errors go to
            // showListener; isLoading makes the choice.
            if (isLoading) {
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adError.errorCode))
            } else {
                showListener?.onFailedToShow(AdapterShowError.ShowFailed(adError.errorCode))
            }
        }

        override fun onAdLoaded(ad: Ad) {
            XMediatorLogger.debug(Category.facebook) { "Interstitial onAdLoaded placement ${params.placementId}" }
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        override fun onLoggingImpression(ad: Ad) {
            XMediatorLogger.debug(Category.facebook) { "Interstitial onLoggingImpression placement ${params.placementId}" }
            showListener?.onNetworkImpression()
        }
    }

    /**
     * Counts as loading while a load listener is set and no show listener is set yet. For example,
     * loadListener set with showListener null gives true. Once showListener is set, errors count
     * as show failures even if loadListener is still set.
     */
    private val isLoading: Boolean
        get() = showListener == null && loadListener != null
}
