/*
 * Runs a client-side bid for a rewarded ad. getBids suspends inside wrapCallback, and loadAd asks
 * the Pangle SDK to load the ad by the slot's bid ID. A one-off listener then resumes the
 * continuation with either a load error or a response carrying the price and the loaded ad. The ad
 * is passed on under REW_REQUEST_KEY in localParams, so whatever renders the win can pull the same
 * object back out.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.utils.pangleBidding

class PangleRewardedC2SAdapter(
    private val bidSlot: BidSlot,
) : BidderAdapter {

    /**
     * Each call builds a new listener bound to its own continuation, so two calls never share one.
     */
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> = wrapCallback { continuation ->
        loadAd(continuation)
    }

    private val tag = "Rewarded"

    private fun loadAd(safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>) {
        PAGRewardedAd.loadAd(bidSlot.bidID, PAGRewardedRequest(), loadListener(safeContinuation))
    }

    private fun loadListener(safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>) =
        object : PAGRewardedAdLoadListener {
            override fun onError(code: Int, message: String?) {
                // The SDK code and message go into RequestFailed unchanged, and a null message
                // stays null.
                safeContinuation.resume(error(AdapterLoadError.RequestFailed(code, reason = message)))
                XMediatorLogger.warning(Category.pangleBidding) { "Interstitial: load fail Code: $code Message: $message" }
            }

            override fun onAdLoaded(ad: PAGRewardedAd) {
                XMediatorLogger.info(Category.pangleBidding) { "$tag: onAdLoaded" }

                // The cast gives null when the key is missing or holds something other than a
                // Double. A price stored as 2.5 yields an ecpm of 2.5f, while a boxed integer 2
                // yields a null ecpm.
                val price = ad.mediaExtraInfo["price"] as? Double
                safeContinuation.resume(
                    success(
                        BidderAdapterResponse(
                            ecpm = price?.toFloat(),
                            localParams = mapOf(REW_REQUEST_KEY to ad),
                        )
                    )
                )
            }
        }

    companion object {
        /**
         * Key under which the loaded PAGRewardedAd travels in localParams to the renderer.
         */
        const val REW_REQUEST_KEY = "rewarded_request"
    }
}
