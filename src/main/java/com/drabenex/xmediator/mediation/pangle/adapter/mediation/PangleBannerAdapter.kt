/*
 * Loads and exposes a Pangle banner for the mediation layer. load sends the placement ID and a
 * size built from the requested width and height to the SDK. The load listener either forwards the
 * failure, or stores the banner view and ad, attaches click and dismiss forwarding, and then
 * reports success. destroy releases the SDK ad and drops the view, and show events reach
 * showListener only through the interaction listener set on a loaded ad.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.mediation

import android.view.View
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.entities.PangleLoadParams
import com.drabenex.xmediator.mediation.pangle.utils.pangle

class PangleBannerAdapter(
    private val pangleLoadParams: PangleLoadParams,
    private val bannerSize: BannerSize
) : BannerAdapter {
    private val tag = "Banner"
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    /**
     * Stays false here, and the interaction listener's onAdShowed only logs and does not report an
     * impression.
     */
    override var networkImpressionAware: Boolean = false
    private var bannerAd: PAGBannerAd? = null

    override fun load() {
        XMediatorLogger.debug(Category.pangle) { "$tag: onLoad" }
        // A new listener object is made per call, so each load's result goes to loadListener as it
        // stands when the SDK answers.
        PAGBannerAd.loadAd(pangleLoadParams.placementId, PAGBannerRequest(getBannerSize()), makeAdLoadListener())
    }

    override fun destroy() {
        XMediatorLogger.debug(Category.pangle) { "$tag: onDestroy" }
        // Before a successful load bannerAd is null, so only the view is cleared.
        bannerAd?.destroy()
        view = null
    }

    private fun getBannerSize(): PAGBannerSize {
        // Width and height pass through unchanged, so 320 by 50 gives PAGBannerSize(320, 50).
        return PAGBannerSize(bannerSize.width, bannerSize.height)
    }

    private fun makeAdLoadListener() = object : PAGBannerAdLoadListener {
        override fun onError(code: Int, message: String?) {
            XMediatorLogger.warning(Category.pangle) { "$tag: load fail Code: $code Message: $message" }
            // No view is set on failure, so view keeps its previous value, which is null for a
            // fresh adapter.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(code, reason = message))
        }

        override fun onAdLoaded(ad: PAGBannerAd) {
            XMediatorLogger.info(Category.pangle) { "$tag: onAdLoaded" }
            ad.adInteractionListener = interactionListener()
            view = ad.bannerView
            bannerAd = ad
            // Told last, so code reacting to onLoaded already sees the view.
            loadListener?.onLoaded()
        }
    }

    private fun interactionListener() = object : PAGBannerAdInteractionListener {
        override fun onAdShowed() {
            XMediatorLogger.debug(Category.pangle) { "$tag: onAdShowed" }
        }

        override fun onAdClicked() {
            XMediatorLogger.debug(Category.pangle) { "$tag: onAdClicked" }
            showListener?.onClicked()
        }

        override fun onAdDismissed() {
            XMediatorLogger.debug(Category.pangle) { "$tag: onAdDismissed" }
            showListener?.onDismissed()
        }
    }
}
