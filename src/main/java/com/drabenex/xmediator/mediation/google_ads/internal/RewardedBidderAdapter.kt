/*
 * Supplies a bid for a Google rewarded ad. getBids returns the response cached in bidListener
 * under bidSlot.bidID when one exists, and otherwise loads an ad on the injected dispatcher. A
 * loaded ad becomes a bid only if its eCPM can be estimated, which is computed on
 * Dispatchers.Default. The resulting response carries this adapter and the ad's sub-network name
 * in localParams. It is cached under the same bid ID, so later calls reuse it without loading
 * again.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.google.android.gms.ads.rewarded.RewardedAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.withContext

class RewardedBidderAdapter(
    @JvmField val context: Context,
    @JvmField val bidSlot: BidSlot,
    @JvmField val request: AdRequestFactory,
    @JvmField val eventLogger: AdapterEventSink,
    private val estimator: ResultSink2,
    private val dispatcher: MainCoroutineDispatcher,
    private val bidListener: AdCache?
) : BidderAdapter {

    @JvmField var rewardedAd: RewardedAd? = null

    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        return bidListener?.run {
            get(bidSlot.bidID)
                ?.let { cachedBid -> (cachedBid as BidderAdapterResponse).success() }
        } ?: loadAd()
    }

    private suspend fun loadAd(): Either<AdapterLoadError, BidderAdapterResponse> {
        val (ad, error) = withContext(dispatcher) { RewardedLoadLambda(this@RewardedBidderAdapter)() }
        // A loaded ad takes precedence over an error; if the load lambda yields neither,
        // Unexpected is returned.
        ad?.let { rewardedAd -> return buildBidResponse(rewardedAd) }
        error?.let { adError -> return adError.error() }
        return AdapterLoadError.Unexpected.error()
    }

    private suspend fun buildBidResponse(
        rewardedAd: RewardedAd
    ): Either<AdapterLoadError, BidderAdapterResponse> {
        val rewardedEcpm = withContext(Dispatchers.Default) {
            rewardedAd.estimateRewardedEcpm(estimator)
        }

        rewardedEcpm?.let { ecpm ->
            this.rewardedAd = rewardedAd

            val adaptersInfo = mutableMapOf<String, Any>(
                "google-placement-id" to bidSlot.bidID,
                "google-ad" to this,
            )

            rewardedAd.responseInfo.resolveNetworkName()?.let { subNetworkName ->
                adaptersInfo["sub-network-name"] = subNetworkName
            }

            return BidderAdapterResponse(
                ecpm = ecpm.ecpm,
                localParams = adaptersInfo,
            ).apply {
                // Caching under bidID means the next getBids for this slot returns this same
                // response.
                bidListener?.put(this, bidSlot.bidID)
            }.success()
        }

        // Reached when the estimate returns null; nothing is cached in that case, so the next
        // getBids loads again.
        return AdapterLoadError.RequestFailed(
            adapterCode = 100002,
            reason = "Could not estimate ecpm for ad."
        ).error()
    }
}
