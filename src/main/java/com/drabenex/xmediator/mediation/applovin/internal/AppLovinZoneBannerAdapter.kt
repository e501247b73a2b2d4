/*
 * Banner adapter for an AppLovin zone. load builds an AppLovinAdView sized from the BannerSize,
 * attaches the load, view-event and click listeners, starts loading and exposes the view. Clicks
 * reach showListener, and destroy tears down the view from the most recent load. The caller sets
 * loadListener and showListener, while the two SDK listeners hold this adapter and are built once,
 * then reused for every view.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.view.View
import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdSize
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class AppLovinZoneBannerAdapter(private val zoneConfig: ZoneConfig, private val bannerSize: BannerSize) :
    BannerAdapter {
    override var loadListener: LoadableListener? = null
    override var view: View? = null
    override var showListener: AdapterShowListener? = null
    override var networkImpressionAware: Boolean = false
    private var adView: AppLovinAdView? = null

    /**
     * Both are attached to every view that load builds, so they outlive any single view.
     */
    private val bannerAdLoadListener = BannerAdLoadListener(this)
    private val bannerViewEventListener = BannerViewEventListener(this)
    /**
     * Routes the SDK's click to onAdClicked for logging and forwarding.
     */
    private val clickListener = AppLovinAdClickListener { appLovinAd ->
        onAdClicked(appLovinAd)
    }

    override fun destroy() {
        // Logs the configured zone id, while onAdClicked logs the zone id that the clicked ad
        // reports.
        XMediatorLogger.debug(applovinTag) { "Banner onDestroy zoneId: ${zoneConfig.zoneId}" }
        // Only the view from the last load is destroyed; calling this before load does nothing.
        adView?.destroy()
    }

    override fun load() {
        XMediatorLogger.debug(applovinTag) { "Banner onLoaded zoneId: ${zoneConfig.zoneId}" }
        // Each load builds a new view and replaces the previous one without destroying it.
        adView = AppLovinAdView(
            when (bannerSize) {
                // Phone maps to BANNER, Tablet to LEADER and Mrec to MREC, and any other size
                // falls back to BANNER.
                BannerSize.Phone -> AppLovinAdSize.BANNER
                BannerSize.Tablet -> AppLovinAdSize.LEADER
                BannerSize.Mrec -> AppLovinAdSize.MREC
                else -> AppLovinAdSize.BANNER
            },
            zoneConfig.zoneId
        ).apply {
            // A generated id keeps the view distinct from others in the same hierarchy.
            id = View.generateViewId()
            setAdLoadListener(bannerAdLoadListener)
            setAdViewEventListener(bannerViewEventListener)
            setAdClickListener(clickListener)
            // Listeners are set before loadNextAd so no early callback is missed.
            loadNextAd()
        }
        // view stays null until the first load.
        view = adView
    }

    private fun onAdClicked(ad: AppLovinAd) {
        XMediatorLogger.debug(applovinTag) { "Banner onClicked zoneId: ${ad.zoneId}" }
        // With no showListener set, the click is only logged.
        showListener?.onClicked()
    }
}
