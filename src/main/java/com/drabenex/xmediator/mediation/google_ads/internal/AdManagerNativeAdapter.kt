/*
 * Loads one Google Ad Manager native ad, lets it pass an ad-quality check, and binds its assets
 * into a host-supplied NativeView when rendered. load() builds the request and an AdLoader whose
 * callbacks lead to onAdLoaded or onAdLoadFailed, which report through notifyLoaded or
 * notifyFailedToLoad. A successful load stores nativeAd, sets ready and starts a main-thread
 * expiry timer; when the timer fires, ready is cleared and the expiration slot is told. render()
 * can then wrap the host view in a NativeAdView. destroy() cancels the timer, releases the ad and
 * view, and blocks any later-arriving ad.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.app.Application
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
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.AdChoicesView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import java.lang.ref.WeakReference
import java.util.UUID
import kotlin.time.Duration.Companion.seconds

class AdManagerNativeAdapter(
    override val config: AdPolicy,
    private val context: Application,
    private val logger: AdapterEventSink,
    private val adapterRef: WeakReference<Activity>,
) : GoogleNativeLoader, Expirable {

    /**
     * Holds the single loaded ad; a newer load destroys the previous one, and destroy() or a
     * quality block releases it.
     */
    private var nativeAd: NativeAd? = null
    /**
     * Kept only so destroy() can strip the rendered view's children.
     */
    private var adView: NativeAdView? = null

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    /**
     * Cleared on expiry, failure and destroy while nativeAd may remain set, so isReady() needs
     * both conditions.
     */
    private var ready = false
    /**
     * Once true, onAdLoaded throws away any ad that arrives afterwards instead of storing it.
     */
    private var destroyed = false

    /**
     * Carries the expiration listener and, if expiry fires before a listener is attached, the
     * pending info.
     */
    private val expiration = ExpirationListenerSlot()
    /**
     * The last segment of a random UUID (12 hex characters) is used only to tell adapter instances
     * apart in log lines.
     */
    private val adapterId = UUID.randomUUID().toString().split("-").last()

    /**
     * Because the handler is bound to the main looper, expire() always runs on the main thread
     * whatever thread scheduled it.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One Runnable instance is kept so removeCallbacks can cancel exactly this pending expiry.
     */
    private val removeLoadedAd = Runnable { expire() }

    override var expirationListener: AdapterExpirationListener?
        get() = expiration.listener
        set(value) {
            expiration.listener = value
        }

    /**
     * True only between a successful load and the next expiry, failure or destroy.
     */
    override fun isReady(): Boolean =
        (ready && nativeAd != null).also {
            logger.debug { "isReady() = $it".format() }
        }

    override fun destroy() {
        logger.info { "Destroy".format() }
        destroyed = true
        ready = false

        // Cancels the expiry timer first, so expire() cannot fire against a destroyed adapter.
        handler.removeCallbacks(removeLoadedAd)

        adView?.removeAllViews()
        adView = null

        // The paid listener is detached before the ad is destroyed, releasing the AdapterRef it
        // holds.
        nativeAd?.setOnPaidEventListener(null)
        nativeAd?.destroy()
        nativeAd = null

        loadListener = null
        showListener = null
    }

    override fun load() {
        logger.info { "Load".format() }

        // Custom targeting is applied first, then the request agent, then the consent-dependent
        // options from AdRequestHelper.
        val adRequest = RequestBuilders.applyTargeting(AdManagerAdRequest.Builder(), config.customTargeting)
            .setRequestAgent(config.mediationName)
            .let { AdRequestHelper.addOptions(it, adapterRef, config.consent) }
            .build()

        // With useHardAdapterReference the event listener keeps this adapter strongly reachable
        // for as long as the SDK holds the listener. Otherwise it holds only a WeakReference, so
        // the adapter can be garbage-collected before callbacks arrive.
        val adLoader = AdLoader.Builder(context, config.adUnitId)
            .forNativeAd { ad -> onAdLoaded(ad) }
            .withAdListener(
                NativeAdEventListener(
                    if (config.useHardAdapterReference) AdapterRef(weak = null, hard = this) else AdapterRef(
                        weak = WeakReference(
                            this
                        ),
                        hard = null
                    ), logger
                )
            )
            .withNativeAdOptions(createOptions())
            .build()

        adLoader.loadAd(adRequest)
    }

    /**
     * Rendering needs a prior successful load; a null ad gives ShowFailed with errorName
     * "ad_not_loaded" and never touches the view.
     */
    override suspend fun render(
        view: NativeView,
        placement: String?
    ): Either<AdapterShowError, NativeAdapterView> {
        logger.info { "Render".format() }

        nativeAd.let {
            if (it != null) {
                return renderSafely(view, it)
            } else {
                logger.error { "Native Ad is null".format() }
                return Either.Error(
                    AdapterShowError.ShowFailed(
                        errorName = "ad_not_loaded",
                    )
                )
            }
        }
    }

    private fun createOptions(): NativeAdOptions {

        val nativeAdOptions = NativeAdOptions.Builder()

        // Configured position 0 is placed top-right and 1 top-left
        val adChoicesPlacement = when (config.adChoicesPosition) {
            0 -> NativeAdOptions.ADCHOICES_TOP_RIGHT
            1 -> NativeAdOptions.ADCHOICES_TOP_LEFT
            2 -> NativeAdOptions.ADCHOICES_BOTTOM_RIGHT
            3 -> NativeAdOptions.ADCHOICES_BOTTOM_LEFT
            else -> null
        }
        adChoicesPlacement?.let { placement ->
            logger.debug {
                "Set adChoicesPosition ".plus(
                    when (placement) {
                        NativeAdOptions.ADCHOICES_TOP_LEFT -> "top_left"
                        NativeAdOptions.ADCHOICES_TOP_RIGHT -> "top_right"
                        NativeAdOptions.ADCHOICES_BOTTOM_RIGHT -> "bottom_right"
                        NativeAdOptions.ADCHOICES_BOTTOM_LEFT -> "bottom_left"
                        else -> "unknow_$placement"
                    }
                ).format()
            }
            nativeAdOptions.setAdChoicesPlacement(placement)
        }

        // Same scheme as placement: values outside 0..4 keep the SDK's default media aspect ratio.
        val aspectRatio = when (config.mediaAspectRatio) {
            0 -> NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_UNKNOWN
            1 -> NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_ANY
            2 -> NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE
            3 -> NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_PORTRAIT
            4 -> NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_SQUARE
            else -> null
        }
        aspectRatio?.let { ratio ->
            logger.debug {
                "Set mediaAspectRatio ".plus(
                    when (ratio) {
                        NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_UNKNOWN -> "unknown"
                        NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_ANY -> "any"
                        NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE -> "landscape"
                        NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_PORTRAIT -> "portrait"
                        NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_SQUARE -> "square"
                        else -> "unknow_$ratio"
                    }
                ).format()
            }
            nativeAdOptions.setMediaAspectRatio(ratio)
        }

        return nativeAdOptions.build()
    }

    /**
     * Any exception from binding views is turned into a ShowFailed error, so render() returns an
     * Either rather than throwing.
     */
    private fun renderSafely(
        view: NativeView, nativeAd: NativeAd
    ): Either<AdapterShowError, NativeAdapterView> {

        return try {
            renderAd(view, nativeAd)
        } catch (e: Exception) {
            logger.error { "Render view failed: Exception: ${e::class.java.simpleName} | message ${e.message}".format() }
            error(
                AdapterShowError.ShowFailed(
                    adapterCode = 100600
                )
            )
        }
    }

    private fun renderAd(view: NativeView, nativeAd: NativeAd): Either.Success<NativeAdapterView> {
        // The host's root view becomes the child of a fresh NativeAdView, and each asset view
        // below is registered on that wrapper.
        val adView = NativeAdView(context)
        adView.addView(view.root)
        // Only logs a warning; rendering goes on even when required views are absent.
        checkMissingComponents(view, nativeAd)

        // Records the assets actually present in this ad, so the caller learns what was filled.
        val components = mutableSetOf<NativeComponent>()

        // Each asset is both written into the host view and registered on adView; when the host
        // view lacks the slot, the registration receives null.
        if (nativeAd.headline != null) {
            components.add(NativeComponent.TITLE_LABEL)
            view.title?.let { it.text = nativeAd.headline }
            adView.headlineView = view.title
        }
        if (nativeAd.body != null) {
            components.add(NativeComponent.BODY_LABEL)
            view.body?.let { it.text = nativeAd.body }
            adView.bodyView = view.body
        }
        if (nativeAd.callToAction != null) {
            components.add(NativeComponent.CALL_TO_ACTION_BUTTON)
            view.callToAction?.let { it.text = nativeAd.callToAction }
            adView.callToActionView = view.callToAction
        }
        if (nativeAd.icon != null) {
            components.add(NativeComponent.ICON_IMAGE_VIEW)
            view.icon?.let {
                it.setImageDrawable(nativeAd.icon?.drawable)
            }
            adView.iconView = view.icon
        }
        if (nativeAd.advertiser != null) {
            components.add(NativeComponent.ADVERTISER_LABEL)
            view.advertiser?.let { it.text = nativeAd.advertiser }
            adView.advertiserView = view.advertiser
        }
        if (nativeAd.starRating != null) {
            components.add(NativeComponent.STAR_RATING_VIEW)
            // The rating bar is created here rather than taken from the host, with 5 stars in 0.1
            // steps; for example a starRating of 4.3 shows four full stars and a 0.3 fraction.
            val ratingBar = RatingBar(context, null, android.R.attr.ratingBarStyleSmall).apply {
                stepSize = 0.1f
                numStars = 5
            }
            view.starRating?.addView(ratingBar)
            ratingBar.rating = nativeAd.starRating?.toFloat() ?: 0f
            adView.starRatingView = ratingBar
        }
        if (nativeAd.store != null) {
            components.add(NativeComponent.STORE_LABEL)
            view.store?.let { it.text = nativeAd.store }
            adView.storeView = view.store
        }
        if (nativeAd.price != null) {
            components.add(NativeComponent.PRICE_LABEL)
            view.price?.let { it.text = nativeAd.price }
            adView.priceView = view.price
        }
        if (nativeAd.mediaContent != null) {
            components.add(NativeComponent.MEDIA_VIEW)
            // A new MediaView is attached even when view.media is null, and it is still registered
            // on adView.
            val mediaView = MediaView(context)
            view.media?.addView(mediaView)
            adView.mediaView = mediaView
        }
        if (view.options != null) {
            val optionsView = AdChoicesView(context)
            view.options?.addView(optionsView)
            adView.adChoicesView = optionsView
        }
        components.add(NativeComponent.OPTIONS_VIEW)

        // setNativeAd comes after all asset views are assigned, so the ad is bound to the
        // completed set of views.
        adView.setNativeAd(nativeAd)
        // The rendered view is stored only so destroy() can clear it later.
        this.adView = adView

        return Either.Success(NativeAdapterView(adView, components))
    }

    private fun expire() {
        // Logs the configured lifetime, or 3600 seconds when none is set.
        logger.info { "DidExpire { time_seconds: ${(config.expirationTime ?: 3600.seconds).inWholeSeconds} }".format() }
        ready = false
        val info = AdapterExpirationInfo()
        val listener = expiration.listener
        // With no listener attached yet, the expiry info is parked in the slot instead of being
        // lost.
        if (listener == null) {
            expiration.pendingInfo = info
            return
        }
        listener.onExpired(info)
    }

    private fun scheduleExpiration() {
        val expirationTime = config.expirationTime ?: 3600.seconds

        // A zero or negative lifetime schedules nothing, so the ad never expires; the 3600-second
        // default gives a delay of 3,600,000 ms.
        expirationTime.inWholeMilliseconds.takeIf { it > 0 }?.let {
            logger.debug { "Schedule expiration timer: $it ms".format() }
            // Removing before posting keeps at most one pending expiry, even when a second ad
            // loads.
            handler.removeCallbacks(removeLoadedAd)
            handler.postDelayed(removeLoadedAd, it)
        }
    }

    private fun onAdLoaded(ad: NativeAd) {
        logger.info { "Native Ad Loaded. ${describeLoadedResponse(ad.responseInfo)} - native_ad: ${describeNativeAd(ad)}".format() }

        XMediatorLogger.info(Category(LogTags.category)) {
            "Waterfall: ${ad.responseInfo?.describeAdapterResponses()}".format()
        }
        // An ad that arrives after destroy() is released at once and reported to no one.
        if (destroyed) {
            ad.destroy()
            return
        }

        nativeAd?.destroy()

        val service = AdQualityServiceProvider.service
        // The monitor wraps this specific ad; when it refuses, the adapter reports Blocked, drops
        // the ad and destroys itself on a later main-loop turn.
        if (!service.monitor(
                AdQualityAdInfo(
                    ad = ad, adUnitId = config.adUnitId, adType = AdType.NATIVE,
                    mediation = AdQualityMediation.ADMANAGER
                )
            ).canShow()
        ) {
            reportBlocked()
            ad.destroy()
            handler.post { this.destroy() }
            return
        }

        nativeAd = ad
        ready = true

        // Same hard-or-weak choice as in load(), applied to the paid-event listener.
        val adapterRef = if (config.useHardAdapterReference) {
            AdapterRef(weak = null, hard = this)
        } else {
            AdapterRef(weak = WeakReference(this), hard = null)
        }

        ad.setOnPaidEventListener(PaidEventListener(adapterRef, config, logger))

        // notifyLoaded runs before the timer starts, so the lifetime is counted from this point
        // onward.
        notifyLoaded(this, ad.responseInfo, logger, null)

        scheduleExpiration()
    }

    /**
     * Notify load failure with Blocked error
     */
    private fun reportBlocked() {
        val blockedError = AdapterLoadError.Blocked("Blocked by ad quality")
        logger.warning { "Failed to load native ad: ${blockedError.reason}".format() }
        notifyFailedToLoad(this, blockedError, logger)
    }

    override fun onAdLoadFailed(e: LoadAdError) {
        // Cleared here as well as on expiry, so a failed reload makes isReady() false even if an
        // older nativeAd is still held.
        ready = false

        logger.info { "Fail to Load.  ${describeLoadFailure(e, config)}".format() }

        XMediatorLogger.info(Category(LogTags.category)) {
            "Waterfall: ${e.responseInfo?.describeAdapterResponses()}".format()
        }

        notifyFailedToLoad(
            this,
            AdapterLoadError.RequestFailed(
                e.code,
                reason = e.message,
            ), logger
        )
    }

    /**
     * AD_BADGE, TITLE_LABEL and CALL_TO_ACTION_BUTTON are always required; media counts as missing
     * only when the ad has video, and icon only when the ad has one.
     */
    private fun checkMissingComponents(view: NativeView, ad: NativeAd) {
        val missing = mutableSetOf<NativeComponent>()

        if (view.adBadge == null) missing.add(NativeComponent.AD_BADGE)
        if (view.title == null) missing.add(NativeComponent.TITLE_LABEL)
        if (view.media == null && ad.mediaContent?.hasVideoContent() == true) {
            missing.add(NativeComponent.MEDIA_VIEW)
        }
        if (view.icon == null && ad.icon != null) {
            missing.add(NativeComponent.ICON_IMAGE_VIEW)
        }
        if (view.callToAction == null) missing.add(NativeComponent.CALL_TO_ACTION_BUTTON)

        if (missing.isNotEmpty()) {
            logger.warning { "Missing required components: $missing".format() }
        }
    }

    /**
     * Every log message gets the adapter id and ad unit as a prefix.
     */
    private fun String.format() = "Native (AdManager) { adapter_id: $adapterId, ad_unit: ${config.adUnitId}} - $this"
}
