/*
 * Runs a client-side bid for a Pangle banner by loading the ad for the bid slot and turning the
 * SDK's load callback into a suspended result. getBids hands a SafeContinuation to loadAd, and the
 * anonymous load listener resumes it. It resumes with an error on onError, or with a success on
 * onAdLoaded that carries the price and the loaded PAGBannerAd. No state is kept between calls
 * beyond the constructor values, so each getBids issues a new Pangle load.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.pangle.utils.pangleBidding

/**
 * Client-side bidder for a Pangle banner: the loaded ad itself is the bid, handed on through
 * localParams for the render step to reuse.
 */
class PangleBannerC2SAdapter(
    private val bannerSize: BannerSize,
    internal val bidSlot: BidSlot
) : BidderAdapter {
    /**
     * Prefix for every log line from this class, so banner and interstitial bids can be told apart
     * in the pangleBidding category.
     */
    internal val tag = "Banner"

    companion object {
        /**
         * Key under which the loaded PAGBannerAd is stored in localParams; any reader must use
         * this exact string to get the ad back.
         */
        const val BAN_REQUEST_KEY = "banner_request"
    }

    /**
     * Rebuilt on each read from the configured size, e.g. a 320x50 BannerSize gives
     * PAGBannerSize(320, 50).
     */
    private val pagBannerSize: PAGBannerSize
        get() = PAGBannerSize(bannerSize.width, bannerSize.height)

    /**
     * The result comes only from the listener: whichever of onError or onAdLoaded fires resumes
     * the continuation that wrapCallback supplies.
     */
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> =
        wrapCallback { safeContinuation ->
            loadAd(safeContinuation)
        }

    private fun loadAd(safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>) {
        XMediatorLogger.debug(Category.pangleBidding) { "$tag: onLoad" }
        // bidSlot.bidID is passed as the Pangle slot id, and the request carries the banner size.
        PAGBannerAd.loadAd(bidSlot.bidID, PAGBannerRequest(pagBannerSize), loadListener(safeContinuation))
    }

    private fun loadListener(
        safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>
    ) = object : PAGBannerAdLoadListener {
        override fun onError(code: Int, message: String?) {
            XMediatorLogger.warning(Category.pangleBidding) { "$tag: load fail Code: $code Message: $message" }
            // Pangle's numeric code and optional message are kept in RequestFailed so the failure
            // cause survives into the bid result.
            safeContinuation.resume(error(AdapterLoadError.RequestFailed(code, reason = message)))
        }

        override fun onAdLoaded(ad: PAGBannerAd) {
            XMediatorLogger.info(Category.pangleBidding) { "$tag: onAdLoaded" }
            safeContinuation.resume(
                success(
                    BidderAdapterResponse(
                        ecpm = (ad.mediaExtraInfo["price"] as? Double)?.toFloat(),
                        localParams = mapOf(BAN_REQUEST_KEY to ad)
                    )
                )
            )
        }
    }
}
