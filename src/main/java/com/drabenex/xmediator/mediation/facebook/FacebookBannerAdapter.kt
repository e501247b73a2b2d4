/*
 * Adapts a Facebook AdView to the mediation BannerAdapter contract. load builds the view from the
 * placement id and the optional bid payload, exposes it through view, and starts the request with
 * a config that attaches one shared listener. That listener turns SDK callbacks into results for
 * loadListener and click and impression events for showListener. Events that arrive while the
 * matching listener is null are dropped. destroy releases the AdView.
 */
package com.drabenex.xmediator.mediation.facebook

import android.content.Context
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.facebook.utils.facebook
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdView

class FacebookBannerAdapter(
    private val applicationContext: Context,
    private val params: FacebookLoadParams
) : BannerAdapter {

    private var adView: AdView? = null

    override var view: View? = null
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    /**
     * Set to true; onLoggingImpression below forwards the network's own impression event to
     * showListener.
     */
    override var networkImpressionAware: Boolean = true

    override fun load() {
        XMediatorLogger.debug(Category.facebook) { "Banner call load placement ${params.placementId}" }
        adView = AdView(applicationContext, params.placementId, params.payload)
        // Reads the property back into a local, so the calls below work on a non-null value.
        val adView = this.adView ?: return
        this.view = adView
        adView.loadAd(adView.buildLoadAdConfig(params.payload))
    }

    override fun destroy() {
        XMediatorLogger.debug(Category.facebook) { "Banner call destroy placement ${params.placementId}" }
        adView?.destroy()
    }

    /**
     * The property initializer runs at construction, so this listener already exists when load
     * builds its config, even though it is declared after load.
     */
    private val adListener = object : AdListener {
        override fun onError(ad: Ad?, error: AdError) {
            XMediatorLogger.info(Category.facebook) { "Banner onError placement ${params.placementId} with ${error.errorCode}/${error.errorMessage}" }
            // Every SDK error is reported as a load failure with the SDK's error code, whenever it
            // arrives.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(error.errorCode))
        }

        override fun onAdLoaded(ad: Ad) {
            XMediatorLogger.debug(Category.facebook) { "Banner onAdLoaded placement ${params.placementId}" }
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        override fun onAdClicked(ad: Ad?) {
            XMediatorLogger.debug(Category.facebook) { "Banner onAdClicked placement ${params.placementId}" }
            showListener?.onClicked()
        }

        override fun onLoggingImpression(ad: Ad?) {
            XMediatorLogger.debug(Category.facebook) { "Banner onLoggingImpression placement ${params.placementId}" }
            showListener?.onNetworkImpression()
        }
    }

    /**
     * Attaches adListener and, only when payload is non-null, the bid through withBid; a null
     * payload gives a request without a bid.
     */
    private fun AdView.buildLoadAdConfig(payload: String?): AdView.AdViewLoadConfig {
        XMediatorLogger.debug(Category.facebook) { "Banner buildLoadAdConfig placement ${params.placementId} with payload $payload" }
        return buildLoadAdConfig()
            .withAdListener(adListener)
            .apply { payload?.let { withBid(it) } }
            .build()
    }
}
