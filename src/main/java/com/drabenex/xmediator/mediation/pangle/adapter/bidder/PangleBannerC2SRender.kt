/*
 * Renders a Pangle banner that was loaded before this object was built, so load does no network
 * work. load reports the win price, attaches the interaction listener and exposes the SDK's banner
 * view before telling the load listener. Clicks and dismissals are forwarded to showListener
 * afterwards.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import android.view.View
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.utils.pangleBidding

class PangleBannerC2SRender(private var bannerAd: PAGBannerAd) : BannerAdapter {
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var networkImpressionAware: Boolean = false
    override var view: View? = null

    private val tag: String = "Banner"

    override fun load() {
        // The price is read again from mediaExtraInfo; it is null when absent or not a Double, and
        // win is called with that null.
        bannerAd.win((bannerAd.mediaExtraInfo["price"] as? Double))
        // Attached before the view is exposed, so a click on the banner is never missed.
        bannerAd.adInteractionListener = interactionListener()
        view = bannerAd.bannerView
        // Told last, so the view is already set inside onLoaded.
        loadListener?.onLoaded()
    }

    override fun destroy() {
        // Only the Pangle ad is destroyed here; the view and both listener fields are left as they
        // are.
        bannerAd.destroy()
    }

    private fun interactionListener() = object : PAGBannerAdInteractionListener {
        // Only logged: the banner path does not call showListener on show.
        override fun onAdShowed() {
            XMediatorLogger.debug(Category.pangleBidding) { "$tag: onAdShowed" }
        }

        override fun onAdClicked() {
            XMediatorLogger.debug(Category.pangleBidding) { "$tag: onAdClicked" }
            showListener?.onClicked()
        }

        override fun onAdDismissed() {
            XMediatorLogger.debug(Category.pangleBidding) { "$tag: onAdDismissed" }
            showListener?.onDismissed()
        }
    }
}
