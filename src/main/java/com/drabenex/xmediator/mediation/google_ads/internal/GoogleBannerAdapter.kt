/*
 * Builds and loads a Google Ad Manager banner view for the mediation core through the
 * BannerAdapter contract. load() creates the view, maps the requested size, attaches a view
 * listener and a paid-event listener that reach this adapter through refs from buildRef, and
 * registers the view with the ad-quality monitor. It then sends a request that carries targeting,
 * the request agent and consent options. Expiration events pass through an
 * ExpirationListenerHolder shared with the view listener.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Application
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import java.lang.ref.WeakReference

internal class GoogleBannerAdapter(
    private val bannerSize: BannerSize,
    private val params: GoogleLoadParams,
    private val context: Application,
    private val logger: AdapterLogger,
    private val contextRef: WeakReference<out Context>
) : BannerAdapter,
    Expirable {

    /**
     * Stays null until load() has issued the request.
     */
    override var view: View? = null
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var networkImpressionAware = true
    @JvmField var adView: AdManagerAdView? = null
    /**
     * The view listener keeps this same holder, so a listener assigned after load() still receives
     * expiration events.
     */
    private val expirationHolder = ExpirationListenerHolder()

    override var expirationListener: AdapterExpirationListener?
        get() = expirationHolder.listener
        set(value) {
            expirationHolder.setListener(value)
        }

    override fun destroy() {
        logger.debug { destroyLogMessage() }
        // The safe call makes this a no-op when load() never ran.
        adView?.destroy()
    }

    override fun load() {
        logger.debug { loadLogMessage() }
        // The context comes from the params, the weak reference and the application context, so
        // the view does not depend on the caller's context staying alive.
        val ctx = ContextResolver.resolve(params, contextRef, context)
        val adManagerView = AdManagerAdView(ctx)
        adView = adManagerView
        // The ad listener and the paid-event listener each get their own ref.
        val adapterRefForListener = buildRef(params, this)
        val listener = AdManagerViewListener(adapterRefForListener, logger, params, expirationHolder)
        adView?.apply {
            setAdSizes(
                when (bannerSize) {
                    BannerSize.Phone -> AdSize.BANNER
                    BannerSize.Tablet -> AdSize.LEADERBOARD
                    BannerSize.Mrec -> AdSize.MEDIUM_RECTANGLE
                    else -> AdSize.BANNER
                }
            )
            adUnitId = params.adUnitId
            adListener = listener
            // When set, child views inside the banner cannot take focus, so focus stays with the
            // host layout.
            if (params.blockDescendantsFocusability) {
                descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            }
        }

        val adapterRefForPaid = buildRef(params, this)
        adView?.onPaidEventListener = PaidEventListener(adapterRefForPaid, params, logger)

        // If the monitor returns null, ad-quality tracking is skipped; otherwise the listener
        // fills both roles passed to start().
        AdQualityServiceProvider.service
            .monitor(AdQualityAdInfo(adManagerView, adManagerView.adUnitId, AdType.BANNER, AdQualityMediation.ADMANAGER))
            ?.start(listener, listener)

        // Targeting is applied first, then the mediation name as request agent, then extra options
        // derived from the context and consent.
        val adRequest =
            RequestBuilders.applyTargeting(AdManagerAdRequest.Builder(), params.customTargeting)
                .setRequestAgent(params.mediationName)
                .let { AdRequestHelper.addOptions(it, contextRef, params.consent) }
                .build()

        adView?.loadAd(adRequest)
        // The view is exposed only after loadAd has been called on it.
        view = adView
    }

    private companion object {
        private fun destroyLogMessage(): String {
            return "Adapter destroy() called"
        }

        private fun loadLogMessage(): String {
            return "Adapter load() called"
        }
    }
}
