/*
 * Loads one Google native ad, screens it through the ad-quality service, and renders it into a
 * caller-supplied NativeView. load asks requestGate for an AdRequest and, on success, starts an
 * AdLoader. Its callbacks set nativeAd and adReady, report to the load listener, and post an
 * expiry task on the main looper. render wraps the caller's root view in a NativeAdView and binds
 * each asset the ad supplies. destroy cancels the timer, releases the ad and view, and sets
 * destroyed, so an ad that arrives later is discarded.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.RatingBar
import com.drabenex.xmediator.core.api.NativeView
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.ExpirationReason
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.native_.NativeAdapterView
import com.drabenex.xmediator.core.domain.native_.NativeComponent
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.nativead.AdChoicesView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import java.lang.ref.WeakReference
import java.util.UUID
import kotlin.time.Duration.Companion.seconds

internal class GoogleNativeAdapter(
    override val config: AdPolicy,
    context: Application,
    private val logger: AdapterEventSink,
    private val requestGate: AdRequestFactory
) : GoogleNativeLoader,
    Expirable {

    private val context: Context = context
    /**
     * Uses only the last dash-separated UUID segment as a short tag, for example "…-4f3a9c2b1d7e"
     * gives "4f3a9c2b1d7e".
     */
    private val adapterId = UUID.randomUUID().toString().split("-").last()
    private fun log(message: String): String = "Native { adapter_id: $adapterId, ad_unit: ${config.adUnitId}} - $message"

    /**
     * Bound to the main looper, so expiry runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var adReady = false
    private var destroyed = false
    private var nativeAd: NativeAd? = null
    private var nativeAdView: NativeAdView? = null
    private val expirationState = ExpirationListenerSlot()
    /**
     * A single Runnable instance, so removeCallbacks in destroy and scheduleExpiration can cancel
     * the pending expiry.
     */
    private val expireTask = Runnable { onExpired(this) }

    /**
     * Backed by the same slot that onExpired writes pendingInfo into when no listener is set.
     */
    override var expirationListener: AdapterExpirationListener?
        get() = expirationState.listener
        set(value) {
            expirationState.setListener(value)
        }
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null

    override fun destroy() {
        logger.info { log("Destroy") }
        // Read by onNativeAdLoaded, which destroys any ad that arrives after this point instead of
        // storing it.
        destroyed = true
        adReady = false
        handler.removeCallbacks(expireTask)
        nativeAdView?.removeAllViews()
        nativeAdView = null
        // The paid-event listener is cleared before the ad is destroyed.
        nativeAd?.setOnPaidEventListener(null)
        nativeAd?.destroy()
        nativeAd = null
        loadListener = null
        showListener = null
    }

    override fun isReady(): Boolean {
        // Both conditions are needed: expiry clears adReady but leaves nativeAd set.
        val ready = adReady && nativeAd != null
        logger.debug { log("isReady() = $ready") }
        return ready
    }

    override fun load() {
        logger.info { log("Load") }
        // The result arrives through a callback and is cast unchecked. A built request starts the
        // AdLoader, and an error is reported as a load failure without calling the Google SDK.
        requestGate.buildRequest { result ->
            @Suppress("UNCHECKED_CAST")
            when (val request = result as Either<AdapterLoadError, AdRequest>) {
                is Either.Success -> startLoad(request.value)
                is Either.Error -> notifyFailedToLoad(this, request.error, logger)
            }
        }
    }

    override suspend fun render(view: NativeView, adSpace: String?): Either<AdapterShowError, NativeAdapterView> {
        logger.info { log("Render") }
        // Copied to a local so the null check holds for the rest of the call.
        val ad = nativeAd
        if (ad == null) {
            logger.error { log("Native Ad is null") }
            return Either.Error(AdapterShowError.ShowFailed(errorName = "ad_not_loaded"))
        }
        return renderSafely(view, ad)
    }

    private fun startLoad(request: AdRequest) {
        val adLoader = AdLoader.Builder(context, config.adUnitId)
            .forNativeAd { ad -> onNativeAdLoaded(ad) }
            .withAdListener(
                NativeAdEventListener(
                    ref = if (config.useHardAdapterReference) AdapterRef(null, this) else AdapterRef(WeakReference(this), null),
                    logger = logger
                )
            )
            .withNativeAdOptions(buildAdOptions())
            .build()
        adLoader.loadAd(request)
    }

    private fun renderSafely(view: NativeView, ad: NativeAd): Either<AdapterShowError, NativeAdapterView> {
        // Any exception while building the view becomes ShowFailed with adapter code 100600
        // instead of propagating to the caller.
        return try {
            buildNativeView(view, ad)
        } catch (exception: Exception) {
            logger.error { log("Render view failed: Exception: ${exception::class.java.simpleName} | message ${exception.message}") }
            error(AdapterShowError.ShowFailed(adapterCode = 100600))
        }
    }

    private fun buildNativeView(
        view: NativeView,
        ad: NativeAd
    ): Either.Success<NativeAdapterView> {
        // A fresh NativeAdView is created on every render, with the caller's root as its child.
        val nativeView = NativeAdView(context)
        nativeView.addView(view.root)
        // Only logs missing slots; rendering continues regardless.
        checkRequiredComponents(view, ad)
        // Filled with each asset the ad supplied, and returned with the view.
        val enabledFormats = mutableSetOf<NativeComponent>()

        ad.headline?.let { headline ->
            enabledFormats.add(NativeComponent.TITLE_LABEL)
            view.title?.text = headline
            nativeView.headlineView = view.title
        }
        ad.body?.let { body ->
            enabledFormats.add(NativeComponent.BODY_LABEL)
            view.body?.text = body
            nativeView.bodyView = view.body
        }
        ad.callToAction?.let { cta ->
            enabledFormats.add(NativeComponent.CALL_TO_ACTION_BUTTON)
            view.callToAction?.text = cta
            nativeView.callToActionView = view.callToAction
        }
        ad.icon?.let { icon ->
            enabledFormats.add(NativeComponent.ICON_IMAGE_VIEW)
            view.icon?.setImageDrawable(icon.drawable)
            nativeView.iconView = view.icon
        }
        ad.advertiser?.let { advertiser ->
            enabledFormats.add(NativeComponent.ADVERTISER_LABEL)
            view.advertiser?.text = advertiser
            nativeView.advertiserView = view.advertiser
        }
        ad.starRating?.let { rating ->
            enabledFormats.add(NativeComponent.STAR_RATING_VIEW)
            // The rating bar is built here and added into the caller's starRating container.
            // stepSize is set before rating, so a value like 4.3 is shown as 4.3 of 5 stars rather
            // than snapped to a coarser step.
            val ratingBar = RatingBar(
                context,
                null,
                android.R.attr.ratingBarStyleSmall
            )
            ratingBar.stepSize = 0.1f
            ratingBar.numStars = 5
            view.starRating?.addView(ratingBar)
            ratingBar.rating = rating.toFloat()
            nativeView.starRatingView = ratingBar
        }
        ad.store?.let { store ->
            enabledFormats.add(NativeComponent.STORE_LABEL)
            view.store?.text = store
            nativeView.storeView = view.store
        }
        ad.price?.let { price ->
            enabledFormats.add(NativeComponent.PRICE_LABEL)
            view.price?.text = price
            nativeView.priceView = view.price
        }
        // A MediaView is created only when the ad has media content, and it is placed inside the
        // caller's media container.
        if (ad.mediaContent != null) {
            enabledFormats.add(NativeComponent.MEDIA_VIEW)
            val mediaView = MediaView(context)
            view.media?.addView(mediaView)
            nativeView.mediaView = mediaView
        }
        // The AdChoices view is attached only when the caller provides an options container.
        if (view.options != null) {
            val adChoicesView = AdChoicesView(context)
            view.options?.addView(adChoicesView)
            nativeView.adChoicesView = adChoicesView
        }
        // OPTIONS_VIEW is always reported, even when no options container exists.
        enabledFormats.add(NativeComponent.OPTIONS_VIEW)
        // Called after all asset views are assigned on nativeView.
        nativeView.setNativeAd(ad)
        // Kept so that destroy can remove its child views.
        nativeAdView = nativeView
        return Either.Success(NativeAdapterView(nativeView, enabledFormats))
    }

    private fun onNativeAdLoaded(ad: NativeAd) {
        logger.info { log("Native Ad Loaded. ${describeLoadedResponse(ad.responseInfo)} - native_ad: ${describeNativeAd(ad)}") }
        XMediatorLogger.info(Category.googleAds) { log("Waterfall: ${ad.responseInfo.describeWaterfall()}") }
        if (destroyed) {
            ad.destroy()
            return
        }
        // Any earlier ad is released, and readiness stays false until the quality check passes.
        nativeAd?.destroy()
        nativeAd = null
        adReady = false
        val monitorAd = AdQualityAdInfo(
            ad = ad,
            adUnitId = config.adUnitId,
            adType = AdType.NATIVE,
            mediation = AdQualityMediation.ADMOB
        )
        // If the ad-quality monitor refuses the ad, a Blocked load failure is reported and the ad
        // is destroyed without being stored.
        if (!AdQualityServiceProvider.service.monitor(monitorAd).canShow()) {
            blockAd()
            ad.destroy()
            return
        }
        nativeAd = ad
        adReady = true
        val adRef = if (config.useHardAdapterReference) AdapterRef(null, this) else AdapterRef(WeakReference(this), null)
        ad.setOnPaidEventListener(PaidEventListener(adRef, config, logger))
        // Native loads pass no manual eCPM.
        notifyLoaded(this, ad.responseInfo, logger, null)
        // The expiry timer starts only after the load has been reported.
        scheduleExpiration()
    }

    override fun onAdLoadFailed(error: LoadAdError) {
        // A failure also clears readiness left over from an earlier successful load.
        adReady = false
        logger.info { log("Fail to Load.  ${describeLoadFailure(error, config)}") }
        XMediatorLogger.info(Category.googleAds) { log("Waterfall: ${error.responseInfo.describeWaterfall()}") }
        notifyFailedToLoad(this, AdapterLoadError.RequestFailed(error.code, reason = error.message), logger)
    }

    private fun scheduleExpiration() {
        // Defaults to 3600 s, that is 3,600,000 ms; zero or a negative time disables expiry.
        val time = (config.expirationTime ?: 3600.seconds).inWholeMilliseconds
        if (time <= 0) return
        logger.debug { log("Schedule expiration timer: $time ms") }
        // Removing the task first leaves at most one expiry pending.
        handler.removeCallbacks(expireTask)
        handler.postDelayed(expireTask, time)
    }

    private fun buildAdOptions(): NativeAdOptions {
        val builder = NativeAdOptions.Builder()
        // Configured position to the AdMob placement value (0 and 1 are swapped)
        val choicesPosition = when (config.adChoicesPosition) {
            0 -> 1
            1 -> 0
            2 -> 2
            3 -> 3
            else -> null
        }
        choicesPosition?.let {
            logger.debug { log("Set adChoicesPosition ${it.describeAdChoices()}") }
            builder.setAdChoicesPlacement(it)
        }
        // Only the known AdMob aspect ratio values are passed on
        val mediaAspectRatio = when (config.mediaAspectRatio) {
            0 -> 0
            1 -> 1
            2 -> 2
            3 -> 3
            4 -> 4
            else -> null
        }
        mediaAspectRatio?.let {
            logger.debug { log("Set mediaAspectRatio ${it.describeAspectRatio()}") }
            builder.setMediaAspectRatio(it)
        }
        return builder.build()
    }

    private fun blockAd() {
        val error = AdapterLoadError.Blocked("Blocked by ad quality")
        logger.warning { log("Failed to load native ad: ${error.reason}") }
        notifyFailedToLoad(this, error, logger)
    }

    /**
     * Only warns. The media slot counts as required only for video content, the icon slot only
     * when the ad has an icon, and the badge, title and call-to-action slots always.
     */
    private fun checkRequiredComponents(
        view: NativeView,
        ad: NativeAd
    ) {
        val missingComponents = mutableSetOf<NativeComponent>()

        if (view.adBadge == null) {
            missingComponents.add(NativeComponent.AD_BADGE)
        }

        if (view.title == null) {
            missingComponents.add(NativeComponent.TITLE_LABEL)
        }

        if (view.media == null && ad.mediaContent?.hasVideoContent() == true) {
            missingComponents.add(NativeComponent.MEDIA_VIEW)
        }

        if (view.icon == null && ad.icon != null) {
            missingComponents.add(NativeComponent.ICON_IMAGE_VIEW)
        }

        if (view.callToAction == null) {
            missingComponents.add(NativeComponent.CALL_TO_ACTION_BUTTON)
        }

        if (missingComponents.isNotEmpty()) {
            logger.warning { log("Missing required components: $missingComponents") }
        }
    }

    /**
     * Labels the already-mapped AdMob value, so it names the placement actually sent.
     */
    private fun Int.describeAdChoices(): String = when (this) {
        0 -> "top_left"
        1 -> "top_right"
        2 -> "bottom_right"
        3 -> "bottom_left"
        else -> "unknow_$this"
    }

    private fun Int.describeAspectRatio(): String = when (this) {
        0 -> "unknown"
        1 -> "any"
        2 -> "landscape"
        3 -> "portrait"
        4 -> "square"
        else -> "unknow_$this"
    }

    /**
     * A null ResponseInfo yields null, which is logged as "null".
     */
    private fun ResponseInfo?.describeWaterfall(): String? =
        this?.describeAdapterResponses()

    companion object {
        // Runs on the main looper via expireTask. It clears readiness but keeps nativeAd. With no
        // expiration listener, the info is stored as pendingInfo in the slot; otherwise the
        // listener is told directly.
        private fun onExpired(adapter: GoogleNativeAdapter) {
            adapter.logger.info { adapter.log("DidExpire { time_seconds: ${(adapter.config.expirationTime ?: 3600.seconds).inWholeSeconds} }") }
            adapter.adReady = false
            val info = AdapterExpirationInfo(ExpirationReason.Time)
            val listener = adapter.expirationState.listener
            if (listener == null) adapter.expirationState.pendingInfo = info else
                listener.onExpired(info)
        }
    }
}
