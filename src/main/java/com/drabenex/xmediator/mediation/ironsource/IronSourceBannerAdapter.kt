/*
 * Loads one ironSource banner for an instance id through the SDK's BannerAdLoader, with this
 * adapter acting as both the loader listener and the view listener. load() starts the request.
 * onBannerAdLoaded then keeps the returned view, subscribes to its shown and clicked events and
 * reports the ad id to the load listener. destroy() detaches and releases that view. The engine's
 * load and show listeners must be set before load(), since every callback reads them when it
 * fires.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.AdSize
import com.unity3d.ironsourceads.banner.BannerAdLoader
import com.unity3d.ironsourceads.banner.BannerAdLoaderListener
import com.unity3d.ironsourceads.banner.BannerAdRequest
import com.unity3d.ironsourceads.banner.BannerAdView
import com.unity3d.ironsourceads.banner.BannerAdViewListener
import java.lang.ref.WeakReference

/** A demand-only banner instance: the banner loader's request for the instance, without a bid's markup. */
class IronSourceBannerAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val loadParams: IronSourceLoadParams,
    private val bannerSize: BannerSize
) : BannerAdapter, BannerAdLoaderListener, BannerAdViewListener {

    /**
     * Stays null until a load succeeds, and becomes null again after destroy.
     */
    override var view: View? = null
    override var networkImpressionAware: Boolean = false
    override var showListener: AdapterShowListener? = null
    override var loadListener: LoadableListener? = null

    private var bannerView: BannerAdView? = null

    override fun load() {
        // Without a live activity, the load fails at once as MISSING_ACTIVITY and no request is
        // sent; the trailing Unit only completes the expression when there is no load listener.
        val activity = activityWeakReference.get()
            ?: return loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY")) ?: Unit
        // Mrec maps to a medium rectangle and Tablet to a leaderboard; every other size falls back
        // to the standard banner.
        val size = when (bannerSize) {
            BannerSize.Mrec -> AdSize.mediumRectangle()
            BannerSize.Tablet -> AdSize.leaderboard()
            else -> AdSize.banner()
        }
        BannerAdLoader.loadAd(BannerAdRequest.Builder(activity, loadParams.instanceId, null, size).build(), this)
    }

    override fun destroy() {
        // Detaching first keeps callbacks from the released view from reaching this adapter.
        bannerView?.setListener(null)
        bannerView?.destroy()
        bannerView = null
        view = null
    }

    /**
     * Keeps the view in both fields so destroy() can release it and the engine can place it, then
     * reports the SDK's ad id.
     */
    override fun onBannerAdLoaded(bannerAdView: BannerAdView) {
        bannerAdView.setListener(this)
        bannerView = bannerAdView
        view = bannerAdView
        loadListener?.onLoaded(AdapterLoadInfo(bannerAdView.adInfo.adId))
    }

    override fun onBannerAdLoadFailed(error: IronSourceError) {
        // Forwards the SDK's code and message, so the engine sees the network's own reason.
        loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(error.errorCode, reason = error.errorMessage))
    }

    override fun onBannerAdClicked(bannerAd: BannerAdView) {
        showListener?.onClicked()
    }

    override fun onBannerAdShown(bannerAd: BannerAdView) {
        showListener?.onShowed()
    }
}
