/*
 * Adapts a Vungle banner to the mediation banner contract. load builds a banner view sized to the
 * requested banner size, starts loading it with the instance's ad markup and exposes it as view
 * right away. The SDK listener later forwards the load result to loadListener, and impressions and
 * clicks to showListener. Both listeners are read when callbacks arrive, so they only need to be
 * set before then. destroy ends the ad and drops both view references.
 */
package com.drabenex.xmediator.mediation.vungle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.vungle.entities.VungleLoadParams
import com.drabenex.xmediator.mediation.vungle.utils.vungle
import com.vungle.ads.BannerAdListener
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleAdSize
import com.vungle.ads.VungleBannerView
import com.vungle.ads.VungleError
import java.lang.ref.WeakReference

/** One Vungle banner view per load, of the engine's banner size; the network reports its impressions. */
internal class VungleBannerAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val application: Application,
    private val loadParams: VungleLoadParams,
    private val bannerSize: BannerSize
) : BannerAdapter {
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    /**
     * True because onAdImpression passes the network's own impression report on to showListener.
     */
    override var networkImpressionAware: Boolean = true

    private var bannerView: VungleBannerView? = null

    override fun load() {
        // The requested width and height go straight to Vungle as a custom ad size.
        bannerView = VungleBannerView(
            provideContext(),
            loadParams.placementId,
            VungleAdSize.getAdSizeWithWidthAndHeight(bannerSize.width, bannerSize.height)
        ).apply {
            // The listener is attached before load(adMarkup), so callbacks from this load reach
            // it.
            adListener = bannerListener
            load(loadParams.adMarkup)
        }
        // The view is published as soon as loading starts, not when onAdLoaded arrives.
        view = bannerView
    }

    override fun destroy() {
        // finishAd lets the SDK end the ad, and clearing both fields releases the view.
        bannerView?.finishAd()
        bannerView = null
        view = null
    }

    /**
     * The activity is held weakly so the adapter does not keep it alive. The application context
     * is used when the activity is gone, or when the load params ask for it.
     */
    private fun provideContext(): Context =
        if (loadParams.useApplicationContextForBanner) application else activityWeakReference.get() ?: application

    /**
     * Initialized with the adapter itself, so it already exists when load assigns it.
     */
    private val bannerListener = object : BannerAdListener {
        override fun onAdLoaded(baseAd: BaseAd) {
            XMediatorLogger.info(Category.vungle) { "Banner.Loaded for: ${baseAd.placementId}, creativeId: ${baseAd.creativeId}" }
            loadListener?.onLoaded(baseAd.creativeId)
        }

        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
            XMediatorLogger.info(Category.vungle) { "Banner.LoadOnError: Code ${adError.code} - ${adError.errorMessage}" }
            // Vungle's code and message pass through unchanged inside RequestFailed.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adError.code, reason = adError.errorMessage))
        }

        override fun onAdImpression(baseAd: BaseAd) {
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(baseAd: BaseAd) {
            showListener?.onClicked()
        }

        // Playback, leave-app and play-failure events are not forwarded to any listener.
        override fun onAdStart(baseAd: BaseAd) {}

        override fun onAdEnd(baseAd: BaseAd) {}

        override fun onAdLeftApplication(baseAd: BaseAd) {}

        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {}
    }
}
