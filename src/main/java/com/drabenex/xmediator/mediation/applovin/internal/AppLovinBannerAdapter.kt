/*
 * Wraps an AppLovin MAX ad view as a banner adapter. initialize must run first: it stores the
 * event callback and builds the view, either with a fixed format or with an anchored adaptive
 * configuration. It then attaches a listener that points back to the adapter, applies the retry,
 * refresh and extra parameters, starts ad quality monitoring and loads. load, updateAutoRefresh
 * and updatePlacement act on that view afterwards. destroy detaches the view's state and
 * listeners, then clears the view and the event, show and expiration listeners.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewConfiguration
import com.applovin.sdk.AppLovinSdkUtils
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.banner.Embeddable
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference

class AppLovinBannerAdapter(
    @JvmField val adUnitId: String,
    private var placement: String?,
    private val bannerSize: BannerSize,
    @get:JvmName("getLogTag") val logTag: Category,
    private val localParams: Map<String, Any?>,
    private val autoRefreshEnabled: Boolean,
    private val pauseOnHidden: Boolean,
    private val disableRetries: Boolean,
    private val context: Context,
    private val extraParams: Map<String, String>,
) : Loadable, Embeddable, Expirable {

    val logPrefix get() = "bid id:  $adUnitId ad type: Banner"

    private var adView: AppLovinMaxAdView? = null
    @JvmField
    var adEventListener: AdLoadCallback2? = null
    @JvmField
    val expirationHolder = BufferedExpirationListener()
    override var expirationListener: AdapterExpirationListener?
        get() = expirationHolder.listener
        set(value) {
            expirationHolder.listener = value
        }

    override var loadListener: LoadableListener? = null
    override var view: View? = null
    @JvmField
    var showListener: AdapterShowListener? = null

    override var networkImpressionAware: Boolean = true

    fun initialize(adEventListener: AdLoadCallback2) {
        this.adEventListener = adEventListener

        // With the hard-reference flag on, the listener keeps this adapter reachable. Otherwise it
        // holds only a WeakReference, so the adapter can be garbage collected while the MAX view
        // still exists.
        val refs = if (AdapterFeatureFlags.hardReferenceEnabled) AdRegistry(weak = null, hard = this)
        else AdRegistry(weak = WeakReference(this), hard = null)
        val adListener = AppLovinAdListener(refs, logTag.value)

        val adFormat: MaxAdFormat?

        when (bannerSize) {
            BannerSize.Mrec -> adFormat = MaxAdFormat.MREC
            BannerSize.Tablet -> adFormat = MaxAdFormat.LEADER
            BannerSize.Phone -> adFormat = MaxAdFormat.BANNER
            is BannerSize.Adaptive -> adFormat = null
            else -> adFormat = MaxAdFormat.BANNER
        }

        val view: AppLovinMaxAdView
        if (adFormat != null) {
            view = AppLovinMaxAdView(adUnitId, adFormat)
        } else {
            val maxWidth = (bannerSize as? BannerSize.Adaptive)?.maxWidth

            // The height is the MAX adaptive banner height, computed for maxWidth when one is
            // given and without a width otherwise.
            val height = if (maxWidth == null) {
                MaxAdFormat.BANNER.getAdaptiveSize(context).height
            } else {
                MaxAdFormat.BANNER.getAdaptiveSize(maxWidth, context).height
            }

            val heightPx = AppLovinSdkUtils.dpToPx(context, height)
            // Width -1 equals FrameLayout.LayoutParams.MATCH_PARENT, so with no maxWidth the view
            // fills its parent. A maxWidth of 320 dp becomes dpToPx(320) pixels instead.
            val adWidth = if (maxWidth != null) AppLovinSdkUtils.dpToPx(context, maxWidth) else -1

            val adaptiveAdViewConfiguration = MaxAdViewConfiguration
                .builder()
                .setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.ANCHORED).run {
                    // The adaptive width is set only when known; otherwise the builder passes
                    // through unchanged.
                    if (maxWidth != null) {
                        setAdaptiveWidth(maxWidth)
                    } else {
                        this
                    }
                }.build()

            view = AppLovinMaxAdView(adUnitId, adaptiveAdViewConfiguration!!)
            view.layoutParams = FrameLayout.LayoutParams(adWidth, heightPx)
        }
        view.setListener(adListener)
        view.setRevenueListener(adListener)
        placement?.let { view.setPlacement(it) }
        this.adView = view

        if (disableRetries) {
            XMediatorLogger.debug(logTag) { "$logPrefix - disable auto retry" }
            adView?.setExtraParameter("disable_auto_retries", "true")
        }

        adView?.let { currentAdView ->
            if (pauseOnHidden) {
                currentAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
                updateAutoRefresh(false)
            } else if (!autoRefreshEnabled) {
                currentAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
                pauseAutoRefresh()
            }
            // This back reference is cleared in destroy before the view is destroyed.
            currentAdView.adapterState = this
        }

        // Caller-supplied extra parameters are applied after the retry and refresh keys above.
        for ((key, value) in extraParams) {
            adView?.setExtraParameter(key, value)
        }
        this.view = adView

        val monitor = AdQualityServiceProvider.service.monitor(
            AdQualityAdInfo(
                view,
                view.adUnitId!!,
                AdType.BANNER,
                AdQualityMediation.MAX
            )
        )

        // A null monitor from the ad quality service simply skips monitoring; the load still
        // happens.
        monitor?.start(adListener, adListener)
        load()
    }

    fun resumeAutoRefresh() {
        XMediatorLogger.debug(logTag) { "$logPrefix - start autorefresh" }
        adView?.startAutoRefresh()
    }

    fun pauseAutoRefresh() {
        XMediatorLogger.debug(logTag) { "$logPrefix - stop autorefresh" }
        adView?.stopAutoRefresh()
    }

    /**
     * Adapter state and listeners are detached before the view is destroyed.
     */
    override fun destroy() {
        adView?.adapterState = null
        adView?.setListener(null)
        adView?.setRevenueListener(null)
        adView?.stopAutoRefresh()
        adView?.destroy()
        adView = null
        adEventListener = null
        showListener = null
        expirationListener = null
        this.view = null
    }

    /**
     * Local parameters are copied onto the view before every loadAd, so each reload sends them
     * again.
     */
    override fun load() {
        localParams.forEach { (key, value) ->
            adView?.setLocalExtraParameter(key, value)
        }

        adView?.loadAd()
    }

    /**
     * This only acts when pauseOnHidden is set. Hidden always pauses, while visible resumes only
     * if auto refresh is enabled. For example, with autoRefreshEnabled false, a visible call does
     * nothing.
     */
    fun updateAutoRefresh(visible: Boolean) {
        if (pauseOnHidden) {
            if (autoRefreshEnabled && visible) {
                resumeAutoRefresh()
            } else if (!visible) {
                pauseAutoRefresh()
            }
        }
    }

    /**
     * The stored placement is what initialize applies, so a call made before initialize still
     * reaches the view when it is built.
     */
    fun updatePlacement(adSpace: String) {
        XMediatorLogger.info(logTag) { "$logPrefix - updateAdSpace: $adSpace" }
        this.placement = adSpace
        adView?.placement = adSpace
    }
}
