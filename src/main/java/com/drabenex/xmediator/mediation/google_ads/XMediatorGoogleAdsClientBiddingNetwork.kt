/*
 * Runs Google ads client-side bidding while also acting as an ordinary mediation network.
 * `initialize` or `isInitialized` builds a `GoogleAdsConfig` and stores it in `config`. The
 * `create*BidderAdapter` methods need that stored config; without it they return
 * `AdapterLoadError.Initialization`. With it, each builds a bidder adapter from an
 * `AdRequestFactory`, an `AdFetcher`, `Dispatchers.Main` and, when the config enables it, a shared
 * response cache. The mediation-side `create*Adapter` methods expect that bidder adapter back in
 * `params` under "google-ad", along with an ad unit id under "google-placement-id". They wrap both
 * into a `Google*BidderAdapter`, so bidder creation must come before the matching adapter
 * creation.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.mediation.google_ads.internal.AdFetcher
import com.drabenex.xmediator.mediation.google_ads.internal.AdRequestConfigurator
import com.drabenex.xmediator.mediation.google_ads.internal.AdRequestFactory
import com.drabenex.xmediator.mediation.google_ads.internal.AdStringFetcher
import com.drabenex.xmediator.mediation.google_ads.internal.AdapterLogger
import com.drabenex.xmediator.mediation.google_ads.internal.BannerBidderAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.BidderResponseCache
import com.drabenex.xmediator.mediation.google_ads.internal.ConsentState
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleAdsConfig
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleAdsConfigFactory
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleBannerBidderAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleInterstitialBidderAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleLoadParams
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleRewardedAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleSdkInitializer
import com.drabenex.xmediator.mediation.google_ads.internal.InterstitialBidderAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.BidderResponseCache2
import com.drabenex.xmediator.mediation.google_ads.internal.LogTags
import com.drabenex.xmediator.mediation.google_ads.internal.RewardedBidderAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.RewardedAdCache
import kotlinx.coroutines.Dispatchers
import java.lang.ref.WeakReference

class XMediatorGoogleAdsClientBiddingNetwork : ClientBidderNetwork, MediationNetwork {

    @JvmField
    var config: GoogleAdsConfig? = null

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> =
        GoogleAdsConfigFactory.create(applicationContext, params).let { config ->
            this.config = config
            // The config is stored before the SDK starts, so the bidder factories can use it even
            // if `GoogleSdkInitializer.initialize` returns an error.
            AdRequestConfigurator.setAgeRestriction(config.initParams.consentState.childDirected)
            GoogleSdkInitializer.initialize(
                applicationContext,
                config.initParams
            )
        }

    /**
     * Besides reporting the SDK flag, this rebuilds and replaces `config` from `params` on every
     * call. Bidder factories therefore work after this call even if `initialize` never ran on this
     * instance.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        config = GoogleAdsConfigFactory.create(applicationContext, params)
        return success(GoogleSdkInitializer.isInitialized)
    }

    override suspend fun createInterstitialBidderAdapter(
        bidderConfig: BidderConfiguration
    ): Either<AdapterLoadError, InterstitialBidderAdapter> =
        config?.let { config ->
            AdRequestConfigurator.setAgeRestriction(config.initParams.consentState.childDirected)
            // Bid params come from the bid slot plus the stored config; see `buildBidParams` for
            // the fallbacks.
            val bidParams = buildBidParams(bidderConfig)
            // Client-bidding loggers get no log name or detail, only the partner name from the
            // config.
            val adapterLogger = AdapterLogger(LogTags.clientBidding, null, bidParams.partnerName, null)
            // Each format passes its own fixed tag to `AdStringFetcher`: "ITT" here, "BAN" for
            // banners and "REW" for video. The empty `WeakReference` means requests are built with
            // no activity.
            val adRequestFactory = AdRequestFactory(AdStringFetcher("ITT"), bidParams, WeakReference(null))
            success(
                InterstitialBidderAdapter(
                    config.context,
                    bidderConfig.bidSlot,
                    adRequestFactory,
                    adapterLogger,
                    AdFetcher(
                        adapterLogger,
                        bidParams.isTest,
                        config.primaryFetchFlag,
                        config.secondaryFetchFlag,
                        config.tertiaryFetchFlag
                    ),
                    Dispatchers.Main,
                    BidderResponseCache2.instance.takeIf { config.useInterstitialResponseCache }
                )
            )
        } ?: error(AdapterLoadError.Initialization)

    /**
     * Both the ad unit id and the bidder adapter must be present; the response cache is attached
     * only when a stored config explicitly enables it, so a null config means no cache.
     */
    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, GoogleInterstitialBidderAdapter> {
        // The `as?` casts turn a wrong type into null, so a missing key and a mistyped value both
        // end in the error branch.
        val adUnitId = params["google-placement-id"] as? String
        val bid = params["google-ad"] as? InterstitialBidderAdapter
        return if (adUnitId != null && bid != null) {
            success(
                GoogleInterstitialBidderAdapter(
                    adUnitId,
                    bid,
                    params["sub-network-name"] as? String,
                    BidderResponseCache2.instance.takeIf { config?.useInterstitialResponseCache == true }
                )
            )
        } else {
            // Returned whenever either required param is absent or has the wrong type.
            error(AdapterLoadError.RequestFailed(100001))
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, GoogleRewardedAdapter> {
        // The bid must be the `RewardedBidderAdapter` made by `createVideoBidderAdapter`; its
        // event logger is handed on to the wrapping adapter.
        val adUnitId = params["google-placement-id"] as? String
        val bid = params["google-ad"] as? RewardedBidderAdapter
        return if (adUnitId != null && bid != null) {
            success(
                GoogleRewardedAdapter(
                    adUnitId,
                    params["sub-network-name"] as? String,
                    bid,
                    bid.eventLogger,
                    BidderResponseCache.INSTANCE.takeIf { config?.useRewardedResponseCache ?: false }
                )
            )
        } else {
            error(AdapterLoadError.RequestFailed(100001))
        }
    }

    /**
     * Banner bidder creation also passes the banner size and the full bid params to the adapter.
     * The cache condition reads `this.config`, which is the same object as the lambda's `config`
     * at this point.
     */
    override suspend fun createBannerBidderAdapter(
        bidderConfig: BannerBidderConfiguration
    ): Either<AdapterLoadError, BannerBidderAdapter> =
        config?.let { config ->
            AdRequestConfigurator.setAgeRestriction(config.initParams.consentState.childDirected)

            val bidParams = buildBidParams(bidderConfig)
            val adapterLogger = AdapterLogger(LogTags.clientBidding, null, bidParams.partnerName, null)
            val adRequestFactory = AdRequestFactory(AdStringFetcher("BAN"), bidParams, WeakReference(null))
            success(
                BannerBidderAdapter(
                    config.context,
                    bidderConfig.bidSlot,
                    adRequestFactory,
                    bidderConfig.bannerSize,
                    bidParams,
                    adapterLogger,
                    AdFetcher(
                        adapterLogger,
                        bidParams.isTest,
                        config.primaryFetchFlag,
                        config.secondaryFetchFlag,
                        config.tertiaryFetchFlag
                    ),
                    Dispatchers.Main,
                    RewardedAdCache.instance.takeIf { this.config?.useBannerResponseCache == true }
                )
            )
        } ?: error(AdapterLoadError.Initialization)

    /**
     * Same required-params check as the interstitial path. The cache attached is the one used by
     * `createBannerBidderAdapter`, gated on `useBannerResponseCache`.
     */
    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, GoogleBannerBidderAdapter> {
        val adUnitId = params["google-placement-id"] as? String
        val bid = params["google-ad"] as? BannerBidderAdapter
        return if (adUnitId != null && bid != null) {
            success(
                GoogleBannerBidderAdapter(
                    adUnitId,
                    params["sub-network-name"] as? String,
                    bid,
                    RewardedAdCache.instance.takeIf { config?.useBannerResponseCache ?: false }
                )
            )
        } else {
            error(AdapterLoadError.RequestFailed(100001))
        }
    }

    /**
     * Video bidding produces a `RewardedBidderAdapter`. `createRewardedAdapter` later expects it
     * back under "google-ad".
     */
    override suspend fun createVideoBidderAdapter(
        bidderConfig: BidderConfiguration
    ): Either<AdapterLoadError, RewardedBidderAdapter> =
        config?.let { config ->
            AdRequestConfigurator.setAgeRestriction(config.initParams.consentState.childDirected)
            // The cache here uses `BidderResponseCache.INSTANCE`, as in `createRewardedAdapter`,
            // so both sides of the rewarded flow share one cache.
            val bidParams = buildBidParams(bidderConfig)
            val adapterLogger = AdapterLogger(LogTags.clientBidding, null, bidParams.partnerName, null)
            val adRequestFactory = AdRequestFactory(AdStringFetcher("REW"), bidParams, WeakReference(null))
            success(
                RewardedBidderAdapter(
                    config.context,
                    bidderConfig.bidSlot,
                    adRequestFactory,
                    adapterLogger,
                    AdFetcher(
                        adapterLogger,
                        bidParams.isTest,
                        config.primaryFetchFlag,
                        config.secondaryFetchFlag,
                        config.tertiaryFetchFlag
                    ),
                    Dispatchers.Main,
                    BidderResponseCache.INSTANCE.takeIf { config.useRewardedResponseCache }
                )
            )
        } ?: error(AdapterLoadError.Initialization)

    /**
     * Builds load params from the bid slot id and the stored config, with a fallback for each
     * field. For example, with `config` null the result is: `isTest` false, `partnerName` null,
     * consent built from `bidderConfig.consent`, `mediationName` "XMediator" and
     * `blockDescendantsFocusability` false.
     */
    fun buildBidParams(bidderConfig: BidderConfiguration): GoogleLoadParams {
        val adUnitId = bidderConfig.bidSlot.bidID
        val isTest = config?.isTest ?: false
        val partnerName = config?.partnerName
        // Without a stored config the consent comes from the bidder configuration
        val consentState =
            config?.initParams?.consentState
                ?: with(bidderConfig.consent) {
                    // The fifth `ConsentState` argument is fixed at false in this fallback.
                    ConsentState(
                        hasUserConsent,
                        doNotSell,
                        isChildDirected,
                        economicArea,
                        false
                    )
                }
        val mediationName = config?.mediationName ?: "XMediator"
        val blockDescendantsFocusability = config?.blockDescendantsFocusability ?: false
        // Positional and named arguments are mixed, which Kotlin allows only while each named
        // argument sits at its own position. Every positional null or false must stay in its slot,
        // or the call stops compiling or fills the wrong field.
        return GoogleLoadParams(
            adUnitId,
            isTest,
            null,
            null,
            partnerName = partnerName,
            null,
            null,
            null,
            null,
            consent = consentState,
            mediationName = mediationName,
            blockDescendantsFocusability = blockDescendantsFocusability,
            null,
            false,
            useImpressionEcpm = true,
            false,
            false,
            false,
            false,
            false,
            null,
            null,
            null,
            null,
            false,
        )
    }
}
