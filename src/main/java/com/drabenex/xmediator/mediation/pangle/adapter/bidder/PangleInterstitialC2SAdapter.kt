/*
 * Runs a client-side bid for a Pangle interstitial. getBids passes a SafeContinuation to loadAd,
 * which starts a Pangle load for the bid slot. The load listener resumes the continuation with an
 * error on failure. On success it carries the price and the loaded PAGInterstitialAd. Each getBids
 * call starts a fresh load, and no other state is kept.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest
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
 * Client-side bidder for a Pangle interstitial; the loaded ad is returned inside localParams for
 * the render step.
 */
class PangleInterstitialC2SAdapter(
    internal val bidSlot: BidSlot,
) : BidderAdapter {
    /**
     * Log prefix marking interstitial entries in the pangleBidding category.
     */
    internal val tag = "Interstitial"

    companion object {
        /**
         * Key under which the loaded PAGInterstitialAd sits in localParams; readers must look it
         * up with this exact string.
         */
        const val ITT_REQUEST_KEY = "interstitial_request"
    }

    /**
     * The result is produced only when one of the listener callbacks resumes the continuation
     * supplied by wrapCallback.
     */
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> =
        wrapCallback { safeContinuation ->
            loadAd(safeContinuation)
        }

    private fun loadAd(safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>) {
        // Unlike the banner bidder, the request has no size and no debug line is logged before
        // loading.
        PAGInterstitialAd.loadAd(bidSlot.bidID, PAGInterstitialRequest(), loadListener(safeContinuation))
    }

    private fun loadListener(
        safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>
    ) = object : PAGInterstitialAdLoadListener {
        override fun onError(code: Int, message: String?) {
            // Resumes before logging, so the failure is delivered even if building the log message
            // throws.
            safeContinuation.resume(error(AdapterLoadError.RequestFailed(code, reason = message)))
            XMediatorLogger.warning(Category.pangleBidding) { "$tag: load fail Code: $code Message: $message" }
        }

        override fun onAdLoaded(ad: PAGInterstitialAd) {
            XMediatorLogger.info(Category.pangleBidding) { "$tag: onAdLoaded" }
            safeContinuation.resume(
                success(
                    BidderAdapterResponse(
                        ecpm = (ad.mediaExtraInfo["price"] as? Double)?.toFloat(),
                        localParams = mapOf(ITT_REQUEST_KEY to ad)
                    )
                )
            )
        }
    }
}
