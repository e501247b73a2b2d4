/*
 * Loads a Google banner as a header-bidding bidder: getBids either reuses a banner cached under
 * the bid slot id or loads a new AdView and prices it. A new load runs createBannerView on the
 * injected dispatcher inside wrapCallback, which suspends until its continuation is resumed with a
 * banner or an error. A loaded banner gets an eCPM estimate on the default dispatcher. The
 * resulting bid response, which carries the adapter itself in its local params, is cached together
 * with the view. load only logs a warning, because loading is meant to go through getBids.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.banner.Embeddable
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.ResponseInfo
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BannerBidderAdapter(
    private val context: Context,
    private val bidSlot: BidSlot,
    private val loader: AdRequestFactory,
    private val size: BannerSize,
    @JvmField val adConfig: GoogleLoadParams,
    @JvmField val eventLogger: AdapterLogger,
    private val bidder: AdFetcher,
    private val dispatcher: CoroutineDispatcher,
    private val bidCache: AdCache?,
) : Embeddable, BidderAdapter, Loadable {

    /**
     * Set to the AdView once a load request is issued or a cached banner is reused; destroy clears
     * it.
     */
    override var view: View? = null
    var showListener: AdapterShowListener? = null
    override var loadListener: LoadableListener? = null
    override var networkImpressionAware = true
    @JvmField var adView: AdView? = null

    override fun destroy() {
        view = null
        loadListener = null
        showListener = null
        adView?.destroy()
        adView = null
    }

    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        // A cache hit skips loading: the cached view gets a new LoadAdListener with no
        // continuation, because nothing is suspended waiting on it, and it becomes this adapter's
        // view.
        val cachedAdView =
            bidCache?.get(bidSlot.bidID)?.let {
                // The cache entry is cast to CachedBanner, which matches what estimateEcpm stores.
                val cachedBanner = it as CachedBanner
                cachedBanner.view.run {
                    adListener = LoadAdListener(this@BannerBidderAdapter, null)
                    view = this
                }
                success(cachedBanner.response)
            }

        return cachedAdView ?: getBidsInternal()
    }

    override fun load() {
        eventLogger.warning(::loadWarningMessage)
    }

    private fun loadWarningMessage(): String = "Adapter load() called. It should not be called, only load through getBids()"

    private fun getBidsLogMessage(): String = "Adapter getBids() called"

    private suspend fun getBidsInternal(): Either<AdapterLoadError, BidderAdapterResponse> {
        // The callback result is a pair in which the banner takes precedence over the error; if
        // both parts are null, the load is reported as Unexpected.
        val (banner: AdView?, error: AdapterLoadError?) =
            withContext(dispatcher) {
                wrapCallback<Pair<AdView?, AdapterLoadError?>> { createBannerView(it) }
            }
        return when {
            banner != null -> estimateEcpm(banner)
            error != null -> error(error)
            else -> error(AdapterLoadError.Unexpected)
        }
    }

    private suspend fun estimateEcpm(banner: AdView): Either<AdapterLoadError, BidderAdapterResponse> {
        val ecpmEstimate = withContext(Dispatchers.Default) { BannerEcpmEstimator(bidder, banner).estimate() }
        // Without an estimate no bid can be priced, so the banner is reported as a failed request.
        if (ecpmEstimate == null) {
            return error(
                AdapterLoadError.RequestFailed(
                    100002,
                    reason = "Could not estimate ecpm for ad.",
                ),
            )
        }
        val bidResponse = buildBidResponse(ecpmEstimate)
        // Only a banner with a price is cached, keyed by the bid slot id that getBids looks up.
        adView?.let { bidCache?.put(CachedBanner(it, bidResponse), bidSlot.bidID) }
        return success(bidResponse)
    }

    private fun buildBidResponse(estimate: EcpmEstimate): BidderAdapterResponse {
        eventLogger.info { responseInfoText() }
        val response = adView?.responseInfo
        val subNetwork = response?.let(NetworkNameResolver::resolve)
        // The ext map always carries the placement id and this adapter; the sub-network name is
        // added only when the response info resolves to one.
        val ext = mutableMapOf<String, Any>("google-placement-id" to bidSlot.bidID, "google-ad" to this)
        subNetwork?.let { ext["sub-network-name"] = it }
        return BidderAdapterResponse(estimate.ecpm, localParams = ext)
    }

    private fun responseInfoText(): String {
        val info: ResponseInfo? = adView?.responseInfo
        return describeLoadedResponse(info)
    }

    private fun createBannerView(continuation: SafeContinuation<Pair<AdView?, AdapterLoadError?>>) {
        eventLogger.debug(::getBidsLogMessage)
        AdView(context).run {
            adView = this
            // For example, a Tablet size maps to LEADERBOARD; any size not listed falls back to
            // BANNER.
            adSize =
                when (size) {
                    BannerSize.Phone -> AdSize.BANNER
                    BannerSize.Tablet -> AdSize.LEADERBOARD
                    BannerSize.Mrec -> AdSize.MEDIUM_RECTANGLE
                    else -> AdSize.BANNER
                }
            adUnitId = bidSlot.bidID
            if (adConfig.blockDescendantsFocusability) {
                descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            }
            // The listener is given the continuation so that the load outcome it receives can
            // resume getBidsInternal; a request-build failure below resumes it directly.
            adListener = LoadAdListener(this@BannerBidderAdapter, continuation)
        }
        loader.buildRequest { result ->
            @Suppress("UNCHECKED_CAST")
            when (val either = result as Either<AdapterLoadError, AdRequest>) {
                is Either.Success -> {
                    val adRequest = either.value
                    adView?.loadAd(adRequest)
                    // view is exposed only after loadAd has been called with a built request.
                    view = adView
                }

                is Either.Error -> continuation.resume(Pair(null, either.error))
            }
        }
    }
}
