/*
 * Wraps a LevelPlay native ad in the mediation NativeAdapter contract. One LevelPlayNativeAd is
 * built at construction with an inner Listener, and load() starts it. The network's load, click
 * and impression callbacks are forwarded to loadListener and showListener. Rendering places the
 * caller's NativeView inside a NativeAdLayout, binds each asset the ad supplies, registers the
 * views and reports which components were filled. The ready flag and rendererView are shared by
 * the callbacks, rendering and destroy, which detaches the SDK listener and drops both caller
 * listeners.
 */
package com.drabenex.xmediator.mediation.levelplay.nativead

import android.content.Context
import android.view.ViewGroup
import com.drabenex.xmediator.core.api.NativeView
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.native_.NativeAdapterView
import com.drabenex.xmediator.core.domain.native_.NativeComponent
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.LevelPlayLoadParams
import com.drabenex.xmediator.mediation.levelplay.getEcpm
import com.drabenex.xmediator.mediation.levelplay.isInvalid
import com.drabenex.xmediator.mediation.levelplay.levelPlay
import com.drabenex.xmediator.mediation.levelplay.toAdapterImpressionInfo
import com.drabenex.xmediator.mediation.levelplay.toExtrasMap
import com.drabenex.xmediator.mediation.levelplay.x3mDescription
import com.ironsource.mediationsdk.ads.nativead.LevelPlayMediaView
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAdListener
import com.ironsource.mediationsdk.ads.nativead.NativeAdLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import org.json.JSONException
import java.util.UUID

internal class LevelPlayNativeAdapter(
    private val context: Context,
    private val loadParams: LevelPlayLoadParams
) : NativeAdapter {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null

    /**
     * Last dash-separated group of a random UUID, 12 hex characters, used only inside baseLog to
     * tell adapter instances apart in logs.
     */
    private val adapterId = UUID.randomUUID().toString().split("-").last()
    /**
     * The ad is built once per adapter, with the Listener attached, so every later load and render
     * works on this same instance.
     */
    private val nativeAd: LevelPlayNativeAd = createLevelPlayNative()
    /**
     * Set true only by a successful load callback; cleared by a load failure and by destroy.
     */
    private var ready = false
    private var rendererView: ViewGroup? = null

    override fun isReady(): Boolean = ready

    /**
     * Returns at once; the outcome arrives later through Listener, which is why loadListener must
     * already be set.
     */
    override fun load() {
        XMediatorLogger.info(Category.levelPlay) { baseLog("Load") }
        nativeAd.loadAd()
    }

    /**
     * Suspends in signature only; the work is synchronous, and any exception is turned into a
     * ShowFailed result by safeRender.
     */
    override suspend fun render(
        nativeView: NativeView,
        adSpace: String?
    ): Either<AdapterShowError, NativeAdapterView> {
        XMediatorLogger.info(Category.levelPlay) { baseLog("Render view") }
        return safeRender(nativeView = nativeView)
    }

    /**
     * Views are emptied first, then the SDK ad is detached and destroyed, and the caller listeners
     * are nulled last, so a late callback finds null listeners.
     */
    override fun destroy() {
        XMediatorLogger.info(Category.levelPlay) { baseLog("Destroy") }
        ready = false
        rendererView?.removeAllViews()
        rendererView = null

        nativeAd.setListener(null)
        nativeAd.destroyAd()

        loadListener = null
        showListener = null
    }

    /**
     * Any exception thrown while rendering, including the declared JSONException, is logged with
     * its class name and message and mapped to ShowFailed with code 100600; success returns from
     * inside the try.
     */
    private fun safeRender(nativeView: NativeView): Either<AdapterShowError, NativeAdapterView> {
        try {
            return renderNativeAd(nativeView)
        } catch (exception: Exception) {
            val message =
                "Exception: ${exception.javaClass.simpleName} | message ${exception.message}"
            XMediatorLogger.error(Category.levelPlay) { baseLog("Render view failed: $message") }
        }
        return AdapterShowError.ShowFailed(100600).error()
    }

    @Throws(JSONException::class)
    private fun renderNativeAd(nativeView: NativeView): Either.Success<NativeAdapterView> {
        // Empties views bound by an earlier render so a second render does not leave stale assets
        // or a second media view behind.
        clearPreviousRender()
        // A fresh layout is created on every render, and the caller's root view becomes its child.
        val levelPlayRootView = NativeAdLayout(context)

        levelPlayRootView.addView(nativeView.root)

        val renderedViewTypes = bindNativeAdToView(nativeAd, levelPlayRootView, nativeView)
        // Registration follows binding so the layout already holds every asset view set above.
        levelPlayRootView.registerNativeAdViews(nativeAd)

        // Kept only so destroy can empty it.
        rendererView = levelPlayRootView
        return Either.Success(
            NativeAdapterView(
                levelPlayRootView,
                renderedViewTypes
            )
        )
    }

    private fun clearPreviousRender() {
        // When the ad has no view binder, nothing is cleared.
        nativeAd.nativeAdViewBinder?.run {
            XMediatorLogger.debug(Category.levelPlay) { baseLog("Clear previous render ad") }
            networkNativeAdView?.removeAllViews()
            nativeAdViewHolder.mediaView?.removeAllViews()
        }
    }

    /**
     * A component is reported once the ad supplies that asset, even when the NativeView lacks the
     * matching child. For example, an ad with a title but a NativeView without one still reports
     * TITLE_LABEL. Assets the ad lacks leave their views untouched and unregistered.
     */
    private fun bindNativeAdToView(
        ad: LevelPlayNativeAd,
        adLayout: NativeAdLayout,
        nativeView: NativeView
    ): Set<NativeComponent> {
        val renderedComponents = mutableSetOf<NativeComponent>()

        ad.title?.let {
            renderedComponents.add(NativeComponent.TITLE_LABEL)
            nativeView.title?.text = it
            adLayout.setTitleView(nativeView.title)
        }

        ad.body?.let {
            renderedComponents.add(NativeComponent.BODY_LABEL)
            nativeView.body?.text = it
            adLayout.setBodyView(nativeView.body)
        }

        ad.advertiser?.let {
            renderedComponents.add(NativeComponent.ADVERTISER_LABEL)
            nativeView.advertiser?.text = it
            adLayout.setAdvertiserView(nativeView.advertiser)
        }

        ad.icon?.let {
            renderedComponents.add(NativeComponent.ICON_IMAGE_VIEW)
            nativeView.icon?.setImageDrawable(it.drawable)
            adLayout.setIconView(nativeView.icon)
        }

        ad.callToAction?.let {
            renderedComponents.add(NativeComponent.CALL_TO_ACTION_BUTTON)
            nativeView.callToAction?.text = it
            adLayout.setCallToActionView(nativeView.callToAction)
        }

        // Media is decided by whether the NativeView has a media container, not by the ad. A new
        // LevelPlayMediaView is appended to that container on each render.
        nativeView.media?.let {
            renderedComponents.add(NativeComponent.MEDIA_VIEW)
            val levelPlayMediaView = LevelPlayMediaView(context)
            it.addView(levelPlayMediaView)
            adLayout.setMediaView(levelPlayMediaView)
        }

        return renderedComponents
    }

    private fun createLevelPlayNative(): LevelPlayNativeAd {
        val customListener = Listener()
        val builder = LevelPlayNativeAd.Builder()
        // The placement name is set only when adSpace is non-null; otherwise the builder's default
        // is used.
        loadParams.adSpace?.let { adSpace -> builder.withPlacementName(adSpace) }
        builder.withListener(customListener)
        return builder.build()
    }

    /**
     * With adSpace "home" this yields "Native { adapterId: 1a2b3c4d5e6f adSpace: home } - Load". A
     * null adSpace contributes an empty string.
     */
    private fun baseLog(message: String): String {
        val adSpace = loadParams.adSpace.let { if (it == null) "" else "adSpace: $it" }
        return "Native { adapterId: $adapterId $adSpace } - $message"
    }

    /**
     * An inner class, so it can update ready and reach the adapter's current listeners.
     */
    private inner class Listener : LevelPlayNativeAdListener {

        override fun onAdLoaded(ad: LevelPlayNativeAd?, adInfo: AdInfo?) {
            XMediatorLogger.info(Category.levelPlay) {
                baseLog("Loaded { ad_info: $adInfo, native_ad: ${ad?.x3mDescription()}")
            }

            notifyLoaded(adInfo)
        }

        /**
         * Three cases. Null info still counts as loaded but carries no subnetwork or extras.
         * Invalid info is reported as a failure. Otherwise the subnetwork and eCPM extras are
         * passed on.
         */
        private fun notifyLoaded(adInfo: AdInfo?) {
            if (adInfo == null) {
                ready = true
                loadListener?.onLoaded()
            } else if (adInfo.isInvalid()) {
                XMediatorLogger.error(Category.levelPlay) {
                    baseLog("onAdLoaded but ad is invalid. LoadInfo $loadParams - AdInfo $adInfo")
                }
                // Reported as RequestFailed 100301 "invalid_ad"; ready is left as it was, not
                // forced to false.
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(
                        100301,
                        "invalid_ad"
                    )
                )
            } else {
                ready = true
                loadListener?.onLoaded(
                    AdapterLoadInfo(
                        subNetwork = adInfo.adNetwork,
                        extras = adInfo.getEcpm().toExtrasMap()
                    )
                )
            }
        }

        override fun onAdLoadFailed(ad: LevelPlayNativeAd?, ironSourceError: IronSourceError?) {
            XMediatorLogger.info(Category.levelPlay) {
                baseLog("Fail to load. { code: ${ironSourceError?.errorCode}, Message: ${ironSourceError?.errorMessage} }")
            }
            // A null error is reported as code -1 with "Unknown error".
            ready = false
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    ironSourceError?.errorCode ?: -1,
                    ironSourceError?.errorMessage ?: "Unknown error"
                )
            )
        }

        override fun onAdClicked(ad: LevelPlayNativeAd?, adInfo: AdInfo?) {
            XMediatorLogger.debug(Category.levelPlay) { baseLog("Clicked") }
            showListener?.onClicked()
        }

        override fun onAdImpression(ad: LevelPlayNativeAd?, adInfo: AdInfo?) {
            XMediatorLogger.info(Category.levelPlay) { baseLog("Impression { ad_info: $adInfo") }
            // When adInfo is null or converts to null, the no-argument onNetworkImpression is
            // used, so an impression is still signalled without details.
            adInfo?.toAdapterImpressionInfo()
                ?.let { showListener?.onNetworkImpression(it) }
                ?: run { showListener?.onNetworkImpression() }
        }
    }
}
