/*
 * Brings together the client-bidding settings, a per-ad-unit result cache and the adapters that
 * turn an already won and loaded bid into a waterfall adapter. Loading these adapters makes no
 * request: it only reports success and clears the ad unit's cache entry. Views, showing and
 * destruction are delegated to the bid's own adapter. A cache entry therefore marks a bid that is
 * still unused, and the interstitial refuses to load when it has a cache whose entry is gone.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.content.Context
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.ResponseInfo

typealias InterstitialBidderAdapter = GoogleInterstitialAdapter2
typealias BidResponseCache = AdCache

/** A process-wide store of one client-bidding result per ad unit. */
interface AdCache {
    fun get(adUnitId: String): Any?
    fun put(value: Any, adUnitId: String)
    /**
     * Returns whether an entry was removed; the adapters here ignore that result.
     */
    fun remove(adUnitId: String): Boolean
}

/** A banner loaded for a bid, kept with the bid it made. */
data class CachedBanner(val view: AdView, val response: BidderAdapterResponse)

/** The ad source that served a Google response. */
object NetworkNameResolver {
    /**
     * Null when there is no info or no loaded ad source.
     */
    fun resolve(info: ResponseInfo?): String? = info?.loadedAdapterResponseInfo?.adSourceName
}

internal fun ResponseInfo?.resolveNetworkName(): String? = NetworkNameResolver.resolve(this)

/**
 * The Google client-bidding network's settings, from its init params: the user's consent, the
 * instance settings its bids load with ([GoogleAdParamsParser]'s keys), which eCPM estimates a bid may
 * use (the ad string's price, the mediation group's, the ad source's) and whether bids are kept in the
 * response caches (off unless their key is present: guessed keys).
 */
class GoogleAdsConfig(
    @JvmField val context: Context,
    @JvmField val initParams: GoogleInitParams,
    @JvmField val isTest: Boolean,
    @JvmField val partnerName: String?,
    @JvmField val mediationName: String,
    @JvmField val blockDescendantsFocusability: Boolean,
    @JvmField val primaryFetchFlag: Boolean,
    @JvmField val secondaryFetchFlag: Boolean,
    @JvmField val tertiaryFetchFlag: Boolean,
    @JvmField val useInterstitialResponseCache: Boolean,
    @JvmField val useRewardedResponseCache: Boolean,
    @JvmField val useBannerResponseCache: Boolean,
)

object GoogleAdsConfigFactory {
    // Keeps the application context so the config holds no activity. test is true only for the
    // string "true" in any letter case. A cache key set to "false" still turns its cache on,
    // because only presence is checked.
    fun create(context: Context, params: Map<String, Any>) = GoogleAdsConfig(
        context.applicationContext,
        GoogleInitParamsParser.parse(params),
        (params["test"] as? String).toBoolean(),
        params["partner_name"] as? String,
        params["mediation_name"] as? String ?: "XMediator",
        params.containsKey("adapter_google_block_descendants_focusability"),
        primaryFetchFlag = true,
        secondaryFetchFlag = true,
        tertiaryFetchFlag = true,
        useInterstitialResponseCache = params.containsKey("adapter_google_interstitial_response_cache"),
        useRewardedResponseCache = params.containsKey("adapter_google_rewarded_response_cache"),
        useBannerResponseCache = params.containsKey("adapter_google_banner_response_cache"),
    )
}

/**
 * Shows the interstitial a won client bid loaded ([bid]); as [GoogleRewardedAdapter], a cached bid is
 * good for one load (a second fails as already used).
 */
class GoogleInterstitialBidderAdapter(
    private val adUnitId: String,
    private val bid: InterstitialBidderAdapter,
    private val subNetworkName: String?,
    private val responseCache: AdCache?,
) : InterstitialAdapter() {
    override fun isReady() = bid.isReady()

    /**
     * With a cache, a missing entry means the bid was already consumed, so the load fails as
     * ALREADY_USED. Without a cache every load succeeds.
     */
    override fun onLoad() {
        if (responseCache != null && responseCache.get(adUnitId) == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = "ALREADY_USED"))
            return
        }
        // Success is reported before the entry is removed, so a second load of this adapter then
        // fails.
        loadListener?.onLoaded(AdapterLoadInfo(subNetwork = subNetworkName))
        responseCache?.remove(adUnitId)
    }

    /**
     * The listener is handed over at show time, so the bid reports to whichever showListener was
     * set last.
     */
    override fun onShowed(activity: Activity) {
        bid.showListener = showListener
        bid.show(activity)
    }

    override fun onDestroy() = bid.onDestroy()
}

/** Shows the banner a won client bid loaded ([bid]), the bid's view and events being its own. */
class GoogleBannerBidderAdapter(
    private val adUnitId: String,
    private val subNetworkName: String?,
    private val bid: BannerBidderAdapter,
    private val responseCache: AdCache?,
) : BannerAdapter {
    /**
     * The view and show listener live on the bid, so setting them here changes the bid's own.
     */
    override var view: View?
        get() = bid.view
        set(value) { bid.view = value }
    override var networkImpressionAware = true
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener?
        get() = bid.showListener
        set(value) { bid.showListener = value }

    /**
     * Unlike the interstitial, the banner never checks the cache: every load succeeds and only
     * removes the entry.
     */
    override fun load() {
        loadListener?.onLoaded(AdapterLoadInfo(subNetwork = subNetworkName))
        responseCache?.remove(adUnitId)
    }

    override fun destroy() = bid.destroy()
}
