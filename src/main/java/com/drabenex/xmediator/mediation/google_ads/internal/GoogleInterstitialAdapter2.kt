/*
 * Serves a Google interstitial both as a bidder and as a mediation interstitial adapter. getBids
 * returns a cached response for the bid slot's bidID when one exists. Otherwise loadAd awaits an
 * ad request on the given main dispatcher, and buildResponse estimates the eCPM off the main
 * thread, keeps the ad and caches the resulting response. Because the ad is fetched during
 * bidding, onLoad only signals success, and onShowed shows whatever interstitialAd holds with a
 * show callback attached.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.google.android.gms.ads.interstitial.InterstitialAd
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.withContext

class GoogleInterstitialAdapter2(
    val context: Context,
    val bidSlot: BidSlot,
    val eventListener: AdRequestFactory,
    @JvmField val logger: AdapterLogger,
    private val ecpmCalculator: AdFetcher,
    dispatcher: MainCoroutineDispatcher,
    bidCache: BidResponseCache?,
) : InterstitialAdapter(), BidderAdapter {

    private val dispatcher: CoroutineDispatcher = dispatcher
    /**
     * Null turns off both the lookup in getBids and the store in buildResponse.
     */
    private val bidCache: AdCache? = bidCache

    private var interstitialAd: InterstitialAd? = null

    private suspend fun loadAd(): Either<AdapterLoadError, BidderAdapterResponse> {
        // The resolver yields an ad and an error, which are checked in order: an ad wins, then the
        // error, and if both are null the load is reported as Unexpected.
        val (interstitialAd, error) = withContext(dispatcher) { InterstitialRequestResolver.awaitAdRequest(this@GoogleInterstitialAdapter2) }

        return if (interstitialAd != null) {
            buildResponse(interstitialAd)
        } else if (error != null) {
            Either.Error(error)
        } else {
            Either.Error(AdapterLoadError.Unexpected)
        }
    }

    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        // Keyed by bidSlot.bidID, the same key that buildResponse stores under; a hit skips loadAd
        // entirely.
        val cachedResponse = bidCache?.get(bidSlot.bidID)
        return if (cachedResponse != null) {
            Either.Success(cachedResponse as BidderAdapterResponse)
        } else {
            loadAd()
        }
    }

    override fun isReady() = interstitialAd != null

    override fun onDestroy() {
        interstitialAd?.fullScreenContentCallback = null
        interstitialAd = null
    }

    override fun onLoad() {
        // No network request is made here, since the ad was already fetched in getBids, so load
        // reports success at once.
        loadListener?.onLoaded()
    }

    override fun onShowed(activity: Activity) {
        // With no loaded ad, show fails with code 0 and nothing is shown.
        if (interstitialAd == null) {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(0, "Ad was null")) ?: logMissingListener(logger, "onFailedToShow")
            return
        }
        interstitialAd?.fullScreenContentCallback = InterstitialShowCallback2(buildRef(eventListener.config, this), eventListener.config, logger)
        interstitialAd?.show(activity)
    }

    private suspend fun buildResponse(interstitialAd: InterstitialAd): Either<AdapterLoadError, BidderAdapterResponse> {
        // Estimation runs on Dispatchers.Default; a null result rejects the ad with adapter code
        // 100002 before it is stored, so isReady stays false.
        val ecpm = withContext(Dispatchers.Default) {
            InterstitialEcpmEstimator(ecpmCalculator, interstitialAd).estimate()
        }
        if (ecpm == null) {
            return Either.Error(AdapterLoadError.RequestFailed(
                adapterCode = 100002,
                reason = "Could not estimate ecpm for ad."
            ))
        }
        this@GoogleInterstitialAdapter2.interstitialAd = interstitialAd
        val adNetworkName = NetworkNameResolver.resolve(interstitialAd.responseInfo)
        // localParams carries the bid ID, this adapter instance under google-ad, and
        // sub-network-name only when the response info yields a name.
        val extra = mutableMapOf<String, Any>(
            "google-placement-id" to bidSlot.bidID,
            "google-ad" to this@GoogleInterstitialAdapter2,
        ).also { map ->
            if (adNetworkName != null) {
                map["sub-network-name"] = adNetworkName
            }
        }
        val response = BidderAdapterResponse(
            ecpm = ecpm.ecpm,
            localParams = extra,
        )
        // Stored under bidSlot.bidID, so a later getBids for the same slot returns this response
        // without loading again.
        bidCache?.put(response, bidSlot.bidID)
        return Either.Success(response)
    }
}
