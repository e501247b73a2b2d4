/*
 * Wraps an AppLovin MAX native ad loader behind the mediation NativeAdapter contract. load applies
 * extra parameters and starts a request. The revenue and native ad listeners registered in init
 * update this adapter's public state fields. render binds the loaded ad's assets to child views of
 * the host NativeView. destroy tears down the view, the ad, the listeners and the loader. Calling
 * render before an ad is held returns a show error instead of throwing.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.drabenex.xmediator.core.api.NativeView
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.native_.NativeAdapterView
import com.drabenex.xmediator.core.domain.native_.NativeComponent
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import java.util.UUID

@Suppress("TooManyFunctions")
internal class MaxNativeAdapter(
    @JvmField val adUnitId: String?,
    private val context: Context,
    @get:JvmName("getLogTag") val logTag: Category,
    private val disableAutoRetry: Boolean,
    private val extraParameters: Map<String, String>,
) : NativeAdapter,
    Expirable {

    /**
     * This is the last dash-separated group of a random UUID, twelve hex characters, and it only
     * tells adapter instances apart in log lines.
     */
    private val adapterId = UUID.randomUUID().toString().split("-").last()
    @JvmField val nativeAdLoader: MaxNativeAdLoader

    // Set by the native ad listener once an ad has loaded.
    @JvmField
    var currentAd: MaxAd? = null
    private var adView: MaxNativeAdView? = null
    @JvmField
    val expirationHolder = BufferedExpirationListener()
    @JvmField
    var loaded = false

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null

    /**
     * With the hard-reference flag on, the registry holds this adapter strongly, so the adapter
     * stays reachable as long as the loader's listeners do. Otherwise a weak reference lets the
     * adapter be collected even while the loader still holds those listeners.
     */
    init {
        val adRegistry = if (AdapterFeatureFlags.hardReferenceEnabled) {
            AdRegistry(weak = null, hard = this)
        } else {
            AdRegistry(weak = WeakReference(this), hard = null)
        }
        nativeAdLoader = MaxNativeAdLoader(adUnitId).also { adLoader ->
            adLoader.setRevenueListener(ApplovinAdRevenueListener(adRegistry, logTag.value))
            adLoader.setNativeAdListener(
                ApplovinNativeAdListener(adRegistry, logTag.value),
            )
        }
    }

    /**
     * Order matters. The rendered view is cleared first. The held ad is destroyed through the
     * loader while the loader is still alive. The listeners are detached before the loader itself
     * is destroyed. Finally the host-facing listeners are dropped, so reportBlocked no longer
     * reaches them.
     */
    override fun destroy() {
        XMediatorLogger.info(logTag) { "${formatLog("Destroy")}" }
        loaded = false
        adView?.removeAllViews()
        adView = null
        currentAd?.let(nativeAdLoader::destroy)
        currentAd = null
        nativeAdLoader.setNativeAdListener(null)
        nativeAdLoader.setRevenueListener(null)
        nativeAdLoader.destroy()
        loadListener = null
        showListener = null
        expirationHolder.listener = null
    }

    override var expirationListener: AdapterExpirationListener?
        get() = expirationHolder.listener
        set(value) {
            expirationHolder.listener = value
        }

    /**
     * Both conditions are required. destroy resets both fields, so the adapter reports false after
     * destroy until another ad is loaded.
     */
    override fun isReady(): Boolean = loaded && currentAd != null

    override fun load() {
        XMediatorLogger.info(logTag) { formatLog("Load") }
        // The auto-retry opt-out is applied first, then each caller-supplied extra, and all of
        // them are set before loadAd starts the request.
        if (disableAutoRetry) {
            XMediatorLogger.debug(logTag) { formatLog("Disabling auto retry") }
            nativeAdLoader.setExtraParameter("disable_auto_retries", "true")
        }
        extraParameters.forEach { (k, v) ->
            nativeAdLoader.setExtraParameter(k, v)
        }
        nativeAdLoader.loadAd()
    }

    override suspend fun render(
        view: NativeView,
        placement: String?,
    ): Either<AdapterShowError, NativeAdapterView> {
        XMediatorLogger.info(logTag) { formatLog("Render") }

        // A local snapshot makes the null check and the render use the same ad even if a listener
        // replaces currentAd meanwhile.
        val ad = currentAd
        if (ad == null) {
            XMediatorLogger.error(logTag) { formatLog("Native Ad is null") }
            return Either.Error(AdapterShowError.ShowFailed(errorName = "ad_not_loaded"))
        }

        // Any exception from binding or rendering becomes a ShowFailed result with code 100600
        // instead of propagating to the suspend caller.
        return try {
            renderAdView(view, ad, placement)
        } catch (e: Exception) {
            XMediatorLogger.error(logTag) {
                formatLog("Render view failed: Exception: ${e.javaClass.simpleName} | message ${e.message}")
            }
            error(AdapterShowError.ShowFailed(100600))
        }
    }

    private fun renderAdView(
        view: NativeView,
        ad: MaxAd,
        placement: String?,
    ): Either.Success<NativeAdapterView> {
        // An asset is bound only when the ad has it and the host offers a matching child view. The
        // component is still recorded as displayed whenever the ad has it. For example, an ad with
        // a title and an icon, shown in a host without an icon view, yields TITLE_LABEL and
        // ICON_IMAGE_VIEW, but only the title view is bound.
        val builder = MaxNativeAdViewBinder.Builder(view.root)
        val presentComponents = mutableSetOf<NativeComponent>()
        if (ad.nativeAd?.title != null) {
            presentComponents.add(NativeComponent.TITLE_LABEL)
            view.title?.let { builder.setTitleTextViewId(it.id) }
        }
        if (ad.nativeAd?.body != null) {
            presentComponents.add(NativeComponent.BODY_LABEL)
            view.body?.let { builder.setBodyTextViewId(it.id) }
        }
        if (ad.nativeAd?.advertiser != null) {
            presentComponents.add(NativeComponent.ADVERTISER_LABEL)
            view.advertiser?.let { builder.setAdvertiserTextViewId(it.id) }
        }
        if (ad.nativeAd?.callToAction != null) {
            presentComponents.add(NativeComponent.CALL_TO_ACTION_BUTTON)
            view.callToAction?.let { builder.setCallToActionButtonId(it.id) }
        }
        if (ad.nativeAd?.icon != null) {
            presentComponents.add(NativeComponent.ICON_IMAGE_VIEW)
            view.icon?.let { builder.setIconImageViewId(it.id) }
        }
        // The star rating counts only at 3 or above: a rating of 4.5 is bound, while 2.9 is
        // treated as if it were absent.
        ad.nativeAd?.starRating?.takeIf { it.toFloat() >= 3f }?.let {
            presentComponents.add(NativeComponent.STAR_RATING_VIEW)
            view.starRating?.let { builder.setStarRatingContentViewGroupId(it.id) }
        }
        if (ad.nativeAd?.optionsView != null) {
            presentComponents.add(NativeComponent.OPTIONS_VIEW)
            view.options?.let { builder.setOptionsContentViewGroupId(it.id) }
        }
        if (ad.nativeAd?.mediaView != null) {
            presentComponents.add(NativeComponent.MEDIA_VIEW)
            view.media?.let { builder.setMediaContentViewGroupId(it.id) }
        }

        // The placement is set on the shared loader before rendering, so it applies to this
        // render. The view is kept in adView so that destroy can clear it.
        val adView = MaxNativeAdView(builder.build(), context)
        if (placement != null) {
            nativeAdLoader.setPlacement(placement)
        }
        nativeAdLoader.render(adView, ad)
        this.adView = adView
        return Either.Success(
            NativeAdapterView(
                adView = adView,
                displayedComponents = presentComponents,
            ),
        )
    }

    fun formatLog(message: String): String = "Native { adapterId: $adapterId, adUnitId: $adUnitId } - $message"

    /**
     * Reports an ad-quality block to the current load listener as a load failure. If no listener
     * is set, for example after destroy, it only logs.
     */
    fun reportBlocked() {
        val error = AdapterLoadError.Blocked("Blocked by ad quality")
        XMediatorLogger.warning(logTag) { formatLog("Failed to load native ad: ${error.reason}") }
        loadListener?.onFailedToLoad(error)
    }
}
