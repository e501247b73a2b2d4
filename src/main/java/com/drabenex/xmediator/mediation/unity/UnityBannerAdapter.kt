/*
 * Adapts a Unity BannerView to the mediation BannerAdapter contract. load() needs a live activity,
 * creates the view with a listener, and publishes it through view. It then resolves load options
 * before asking the view to load. Listener callbacks are forwarded to loadListener and
 * showListener. destroy() cancels any pending option fetch and releases the view.
 */
package com.drabenex.xmediator.mediation.unity

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.unity.infrastructure.AdStringServiceDefault
import com.drabenex.xmediator.mediation.unity.utils.unity
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import java.lang.ref.WeakReference
import java.util.UUID

class UnityBannerAdapter constructor(
    private val bannerSize: BannerSize,
    private val loadParams: UnityLoadParams,
    private val activityWeakReference: WeakReference<Activity>,
) : BannerAdapter {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    override var networkImpressionAware: Boolean = false

    /**
     * One id is generated per adapter instance, and every load() on this instance reuses it as the
     * options objectId.
     */
    private val unityRequestId = UUID.randomUUID().toString()

    private val adLoadOptionsResolver = AdLoadOptionsResolver(
        adStringService = AdStringServiceDefault(),
        loadParams,
        unityRequestId
    )

    private var bannerView: BannerView? = null

    private val bannerListener = object : BannerView.Listener() {

        override fun onBannerLoaded(bannerAdView: BannerView) {
            XMediatorLogger.info(Category.unity) { "onBannerLoaded: placementId: ${bannerAdView.placementId}" }
            loadListener?.onLoaded()
        }

        override fun onBannerFailedToLoad(bannerAdView: BannerView?, errorInfo: BannerErrorInfo) {
            XMediatorLogger.info(Category.unity) { "onBannerFailedToLoad: ${errorInfo.errorMessage} " }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorInfo.errorCode.ordinal,
                    errorInfo.errorMessage
                )
            )
        }

        override fun onBannerClick(bannerAdView: BannerView?) {
            showListener?.onClicked()
        }

        // The shown event is not forwarded to either listener.
        override fun onBannerShown(bannerAdView: BannerView?) {}
    }


    override fun load() {
        val activity = activityWeakReference.get()
        // The activity may already have been garbage-collected. In that case the load fails at
        // once, before any BannerView is created or assigned to view.
        if (activity == null) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(reason = "MISSING_ACTIVITY")
            )
            return
        }

        bannerView = BannerView(activity, loadParams.placementId, getBannerSize()).apply {
            listener = bannerListener
        }
        // The view is published before the options are resolved, so it is set even if resolution
        // later fails.
        view = bannerView

        adLoadOptionsResolver.resolve { result ->
            when (result) {
                is Either.Error -> {
                    loadListener?.onFailedToLoad(result.error)
                }

                is Either.Success -> {
                    // If destroy() has already cleared bannerView when this callback runs, the
                    // elvis branch reports DESTROYED_BEFORE_LOAD instead of loading. For example,
                    // destroy() during a URL fetch leads here if the callback still fires.
                    bannerView?.load(result.value)
                        ?: loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = "DESTROYED_BEFORE_LOAD"))
                }
            }
        }
    }

    private fun getBannerSize() = UnityBannerSize(bannerSize.width, bannerSize.height)

    override fun destroy() {
        // The pending fetch is cancelled before the view is torn down. This keeps a late result
        // from targeting a destroyed view.
        adLoadOptionsResolver.cancel()
        bannerView?.destroy()
        // Clearing the field is what the load callback checks to detect destruction.
        bannerView = null
    }
}
