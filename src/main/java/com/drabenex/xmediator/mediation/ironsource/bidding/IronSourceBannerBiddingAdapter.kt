/*
 * Adapts the ironSource bidding banner API to the mediator's BannerAdapter contract. load() builds
 * a request from the weakly held activity, the instance id, the bid payload and the mapped size,
 * then hands it to BannerAdLoader together with the single shared Listener. On success that
 * Listener keeps the returned BannerAdView, exposes it through view and reports its ad id to
 * loadListener. It then forwards clicks and shows to showListener. destroy() detaches and releases
 * the view, so no later callbacks reach the mediator.
 */
package com.drabenex.xmediator.mediation.ironsource.bidding

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.AdSize
import com.unity3d.ironsourceads.banner.BannerAdLoader
import com.unity3d.ironsourceads.banner.BannerAdLoaderListener
import com.unity3d.ironsourceads.banner.BannerAdRequest
import com.unity3d.ironsourceads.banner.BannerAdView
import com.unity3d.ironsourceads.banner.BannerAdViewListener
import java.lang.ref.WeakReference

/**
 * The activity is held weakly, so it can be collected between construction and load(); load()
 * checks for this before building any request.
 */
internal class IronSourceBannerBiddingAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val instanceId: String,
    private val payload: String,
    private val bannerSize: BannerSize
) : BannerAdapter {

    override var view: View? = null
    override var networkImpressionAware: Boolean = false
    override var showListener: AdapterShowListener? = null
    override var loadListener: LoadableListener? = null

    /**
     * One instance serves as both the loader listener and the view listener, so load results and
     * view events arrive at the same object.
     */
    private val listener = Listener()
    /**
     * Stays null until onBannerAdLoaded runs, and becomes null again after destroy().
     */
    private var bannerView: BannerAdView? = null

    override fun load() {
        val logTag = Category.ironSource
        XMediatorLogger.debug(logTag) { "Banner bidding adapter load() called" }
        
        val activity = activityWeakReference.get()
        // If the activity is gone, load() reports MISSING_ACTIVITY and returns without sending any
        // request, so no Listener callback follows.
        if (activity == null) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorName = "MISSING_ACTIVITY"
                )
            )
            return
        }

        val request = BannerAdRequest.Builder(
            activity,
            instanceId,
            payload,
            bannerSize.toAdSize()
        ).build()

        // The result arrives asynchronously in Listener, as either onBannerAdLoaded or
        // onBannerAdLoadFailed.
        BannerAdLoader.loadAd(request, listener)
    }

    override fun destroy() {
        // The listener is detached before the view is destroyed, so no click or show event reaches
        // showListener during or after teardown.
        bannerView?.setListener(null)
        bannerView?.destroy()
        bannerView = null
        // Clearing view stops the mediator from holding or attaching a destroyed banner.
        view = null
    }
    
    /**
     * Mrec maps to medium rectangle, Phone to the standard banner and Tablet to leaderboard; any
     * other size falls back to the standard banner.
     */
    private fun BannerSize.toAdSize(): AdSize {
        return when (this) {
            BannerSize.Mrec -> AdSize.mediumRectangle()
            BannerSize.Phone -> AdSize.banner()
            BannerSize.Tablet -> AdSize.leaderboard()
            else -> AdSize.banner()
        }
    }

    private inner class Listener : BannerAdLoaderListener, BannerAdViewListener {
        // Banner Ad Loader Listener
        override fun onBannerAdLoaded(bannerAdView: BannerAdView) {
            val logTag = Category.ironSource
            XMediatorLogger.info(logTag) { "onBannerAdLoaded: ${bannerAdView.adInfo}" }
            
            // Registering as the view listener here is what routes later clicks and shows to
            // showListener.
            bannerAdView.setListener(this)
            bannerView = bannerAdView
            // view is assigned before onLoaded fires, so a load listener that reads view already
            // finds the banner.
            view = bannerView
            
            loadListener?.onLoaded(
                AdapterLoadInfo(creativeId = bannerAdView.adInfo.adId)
            )
        }

        override fun onBannerAdLoadFailed(error: IronSourceError) {
            val logTag = Category.ironSource
            XMediatorLogger.info(logTag) { "onBannerAdLoadFailed: $error" }
            
            // The ironSource error code and message are both passed on; bannerView and view keep
            // whatever value they already had.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    adapterCode = error.errorCode,
                    reason = error.errorMessage
                )
            )
        }

        // Banner Ad View Listener
        override fun onBannerAdClicked(bannerAd: BannerAdView) {
            val logTag = Category.ironSource
            XMediatorLogger.debug(logTag) { "onBannerAdClicked: ${bannerAd.adInfo}" }
            showListener?.onClicked()
        }

        override fun onBannerAdShown(bannerAd: BannerAdView) {
            val logTag = Category.ironSource
            XMediatorLogger.debug(logTag) { "onBannerAdShown: ${bannerAd.adInfo}" }
            showListener?.onShowed()
        }
    }
}
