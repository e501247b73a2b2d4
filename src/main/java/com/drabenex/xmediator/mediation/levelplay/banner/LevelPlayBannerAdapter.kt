/*
 * Loads one LevelPlay banner view for an ad unit and relays its callbacks to the X-Mediator load,
 * show and expiration listeners. load() resolves the size, builds the config, applies any cached
 * APS data, sets autorefresh, wraps the inner Listener in an ad quality monitor, attaches it and
 * the optional impression listener, and only then calls loadAd. A loaded ad is registered with
 * LevelPlayBannerHandler under its auction id, and destroy() unregisters it and releases the view.
 * Ad quality blocks are reported as expirations through replayOnceExpirationListener.
 */
package com.drabenex.xmediator.mediation.levelplay.banner

import android.app.Application
import android.view.View
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.LevelPlayLoadParams
import com.drabenex.xmediator.mediation.levelplay.LevelPlayToggles
import com.drabenex.xmediator.mediation.levelplay.getEcpm
import com.drabenex.xmediator.mediation.levelplay.levelPlay
import com.drabenex.xmediator.mediation.levelplay.isInvalid
import com.drabenex.xmediator.mediation.levelplay.toAdapterExpirationInfo
import com.drabenex.xmediator.mediation.levelplay.toAdapterImpressionInfo
import com.drabenex.xmediator.mediation.levelplay.toExtrasMap
import com.drabenex.xmediator.mediation.levelplay.toLevelPlayAdSize
import com.drabenex.xmediator.mediation.levelplay.aps.LevelPlayMediationAPS
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.ReplayOnceExpirationListener
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener

internal class LevelPlayBannerAdapter(
    private val application: Application,
    private val bannerSize: BannerSize,
    private val loadParams: LevelPlayLoadParams
) : BannerAdapter, Expirable {

    /**
     * View created by the latest load(); null before the first load and after destroy().
     */
    private var bannerView: LevelPlayBannerAdView? = null

    override var showListener: AdapterShowListener? = null

    /**
     * Has no field of its own: it reads and writes the delegate of replayOnceExpirationListener,
     * which is what onAdBlocked notifies.
     */
    override var expirationListener: AdapterExpirationListener?
        get() = replayOnceExpirationListener.delegate
        set(value) {
            replayOnceExpirationListener.delegate = value
        }
    private val replayOnceExpirationListener = ReplayOnceExpirationListener()

    override var loadListener: LoadableListener? = null

    /**
     * Always true here; network impressions arrive through onAdImpression or
     * ImpressionDataListener.
     */
    override var networkImpressionAware: Boolean = true

    override fun load() {
        XMediatorLogger.debug(Category.levelPlay) { "~Banner load" }

        // If the banner size has no LevelPlay equivalent, loading fails with InvalidConfiguration
        // before any view or listener is created.
        val adSize = bannerSize.toLevelPlayAdSize(application) ?: run {
            XMediatorLogger.warning(Category.levelPlay) { "Failed to retrieve adSize, probably due to adaptive." }
            loadListener?.onFailedToLoad(AdapterLoadError.InvalidConfiguration)
            return
        }

        // This local shadows the bannerView field until it is stored below.
        val bannerView = LevelPlayBannerAdView(application, loadParams.adUnitId, buildConfig(adSize))

        // Runs before loadAd so the request can carry the APS data; since the entry is removed, a
        // later load for the same slot gets none unless a setter is called again.
        LevelPlayMediationAPS.setLevelPlayAPSNetworkDataFor(loadParams.apsSlotId)

        // Autorefresh is set per load from the params, before the ad request starts.
        if (loadParams.enableAutorefresh) {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner - Resume autorefresh" }
            bannerView.resumeAutoRefresh()
        } else {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner - Pause autorefresh" }
            bannerView.pauseAutoRefresh()
        }

        // A new monitor is made for each load and replaces any earlier one.
        monitor = AdQualityServiceProvider.service.monitor(bannerView.toAdQualityAdInfo())
        // Listener is given to the monitor both as banner listener and as ad quality listener, and
        // the object start returns is what the view calls.
        listenerWrapper = monitor?.start(listener, listener) as LevelPlayBannerAdViewListener
        bannerView.setBannerListener(listenerWrapper)
        setImpressionDataListener(bannerView)
        // Both fields are set before loadAd, so callbacks and destroy() already see this view.
        this.bannerView = bannerView
        view = bannerView

        bannerView.loadAd()
    }

    /**
     * Optional params are applied only when present; for example a priceFloor of 1.25 becomes
     * setBidFloor(1.25), and a null adSpace leaves the placement name unset.
     */
    private fun buildConfig(adSize: LevelPlayAdSize): LevelPlayBannerAdView.Config {
        val builder = LevelPlayBannerAdView.Config.Builder().setAdSize(adSize)

        loadParams.priceFloor?.let {
            builder.setBidFloor(it.toDouble())
        }
        loadParams.adSpace?.let {
            builder.setPlacementName(it)
        }

        return builder.build()
    }

    private fun LevelPlayBannerAdView.toAdQualityAdInfo(): AdQualityAdInfo {
        return AdQualityAdInfo(
            ad = this,
            adUnitId = loadParams.adUnitId,
            adType = AdType.BANNER,
            mediation = AdQualityMediation.LEVELPLAY
        )
    }

    /**
     * Unregisters from the handler first so no further impressions are routed here, then releases
     * the view.
     */
    override fun destroy() {
        XMediatorLogger.debug(Category.levelPlay) { "~Banner destroy" }

        LevelPlayBannerHandler.unregister(this)
        bannerView?.destroy()
        // Clears the impression listener only under the same toggle that made
        // setImpressionDataListener attach it.
        if (LevelPlayToggles.useAdFormatImpressionCallback) {
            impressionDataListener = null
            bannerView?.setImpressionDataListener(null)
        }
        bannerView = null
    }

    override var view: View? = null

    private var monitor: AdQualityAdMonitor? = null
    private val listener = Listener()
    private var listenerWrapper: LevelPlayBannerAdViewListener? = null

    /**
     * One object serves as both the banner callback and the ad quality callback.
     */
    private inner class Listener : LevelPlayBannerAdViewListener, AdQualityAdMonitorListener {

        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
            // An invalid ad is reported as RequestFailed 100301 "invalid_ad", and it is never
            // registered for impressions.
            if (adInfo.isInvalid()) {
                XMediatorLogger.error(Category.levelPlay) {
                    "~Banner onAdLoaded but ad is invalid. LoadInfo $loadParams - AdInfo $adInfo"
                }
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(100301, "invalid_ad")
                )
                return
            }
            XMediatorLogger.info(Category.levelPlay) { "~Banner onAdLoaded: $adInfo" }
            // Registration by auction id lets the handler match later impression data to this
            // adapter.
            LevelPlayBannerHandler.registerForImpression(adInfo.auctionId, this@LevelPlayBannerAdapter)
            // Passes the network name and the eCPM extras; the first argument is left null.
            loadListener?.onLoaded(
                AdapterLoadInfo(
                    null,
                    adInfo.adNetwork,
                    adInfo.getEcpm().toExtrasMap(),
                )
            )
        }

        /**
         * LevelPlay's error code and message pass through unchanged.
         */
        override fun onAdLoadFailed(error: LevelPlayAdError) {
            XMediatorLogger.info(Category.levelPlay) { "~Banner onAdLoadFailed: $error" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    adapterCode = error.errorCode,
                    reason = error.errorMessage
                )
            )
        }

        override fun onAdClicked(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner onAdClicked: $adInfo" }
            showListener?.onClicked()
        }

        /**
         * Collapsing maps to onDismissed, just as expanding maps to onShowed, so show events
         * follow expand and collapse rather than display.
         */
        override fun onAdCollapsed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner onAdCollapsed: $adInfo" }
            showListener?.onDismissed()
        }

        override fun onAdLeftApplication(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner onAdLeftApplication: $adInfo" }
        }

        /**
         * The display failure is passed to the show listener with LevelPlay's code and message.
         */
        override fun onAdDisplayFailed(adInfo: LevelPlayAdInfo, error: LevelPlayAdError) {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner onAdDisplayFailed: error=$error, adInfo=$adInfo" }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    adapterCode = error.errorCode,
                    errorName = error.errorMessage
                )
            )
        }

        /**
         * Display is only logged; onShowed is sent from onAdExpanded instead.
         */
        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner onAdDisplayed: $adInfo" }
        }

        override fun onAdExpanded(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Banner onAdExpanded: $adInfo" }
            showListener?.onShowed()
        }

        /**
         * An ad quality block is reported as an expiration built from the block info.
         */
        override fun onAdBlocked(ad: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo) {
            XMediatorLogger.info(Category.levelPlay) { "~Banner onAdBlocked for adUnitId: ${ad.adUnitId}. Info: $blockedInfo" }
            replayOnceExpirationListener.onExpired(blockedInfo.toAdapterExpirationInfo())
        }
    }

    /**
     * Public entry point for impression data delivered from outside the view's own listener; it
     * reports the same way ImpressionDataListener does.
     */
    fun onAdImpression(impressionData: LevelPlayImpressionData) {
        XMediatorLogger.info(Category.levelPlay) { "~Banner onAdImpression: $impressionData" }
        showListener?.onNetworkImpression(impressionData.toAdapterImpressionInfo())
    }

    private fun setImpressionDataListener(bannerView: LevelPlayBannerAdView) {
        // With the toggle off no listener is attached to the view, and impressions can reach this
        // adapter only through onAdImpression.
        if (!LevelPlayToggles.useAdFormatImpressionCallback) return

        impressionDataListener = ImpressionDataListener().also {
            bannerView.setImpressionDataListener(it)
        }
    }

    /**
     * Kept so destroy() can drop it along with the view's reference to it.
     */
    private var impressionDataListener: LevelPlayImpressionDataListener? = null

    private inner class ImpressionDataListener : LevelPlayImpressionDataListener {
        /**
         * The parameter is impression data despite its name, and it is converted before being sent
         * to the show listener.
         */
        override fun onImpressionSuccess(adInfo: LevelPlayImpressionData) {
            XMediatorLogger.info(Category.levelPlay) { "~Banner onAdImpression: $adInfo" }
            showListener?.onNetworkImpression(adInfo.toAdapterImpressionInfo())
        }

    }
}
