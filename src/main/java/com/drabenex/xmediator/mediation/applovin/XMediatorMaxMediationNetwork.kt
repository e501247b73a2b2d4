/*
 * Wires AppLovin MAX into the framework in two roles, as a client bidder and as a mediation
 * network. Each create*BidderAdapter builds a loader of a format-specific type around an ad keyed
 * by bidSlot.bidID and wraps it in a CacheStore with the bid slot. Each create*Adapter expects a
 * loader of the matching type in params["cached_ad"] and wraps it in the format's presentation
 * adapter. Rewarded pairs MaxAdLoader, banner pairs AwaitableAdLoader and interstitial pairs
 * AdLoaderImpl. The companion object keeps the last context and activity for all instances.
 */
package com.drabenex.xmediator.mediation.applovin

import android.app.Activity
import android.app.Application
import android.content.Context
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.DebuggingSuiteSupport
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.internal.AdapterFeatureFlags
import com.drabenex.xmediator.mediation.applovin.internal.AdLoaderImpl
import com.drabenex.xmediator.mediation.applovin.internal.BannerParams
import com.drabenex.xmediator.mediation.applovin.internal.InterstitialParams
import com.drabenex.xmediator.mediation.applovin.internal.RewardedParams
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinAdapterBlocker
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinBannerAdapter
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinInterstitialAd2
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinInterstitialAdapter
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinRewardedAdapter2
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinSdkManager
import com.drabenex.xmediator.mediation.applovin.internal.AwaitableAdLoader
import com.drabenex.xmediator.mediation.applovin.internal.BannerAdapterLoaderImpl
import com.drabenex.xmediator.mediation.applovin.internal.CacheStore
import com.drabenex.xmediator.mediation.applovin.internal.InitConfig
import com.drabenex.xmediator.mediation.applovin.internal.MaxAdLoader
import com.drabenex.xmediator.mediation.applovin.internal.MaxParamsReader
import com.drabenex.xmediator.mediation.applovin.internal.MaxRewardedAdapterImpl
import com.drabenex.xmediator.mediation.applovin.internal.maxTag
import java.lang.ref.WeakReference

class XMediatorMaxMediationNetwork : ClientBidderNetwork, MediationNetwork,
    DebuggingSuiteSupport {

    /**
     * Companion fields are static and shared by every instance, so the last writer wins.
     */
    companion object {
        private val logTag = Category.maxTag

        /**
         * Set only by initialize and isInitialized. createBannerBidderAdapter reads it when no
         * live activity is held, and before either call that read throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var applicationContext: Context
        /**
         * Overwritten by each create*Adapter call and by initialize. Because the reference is
         * weak, get() may return null once the activity is collected.
         */
        private var activityReference: WeakReference<Activity>? = null
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        activityReference = activity
        // The live activity is preferred as the context, with the application as the fallback when
        // the reference is empty.
        return (activityReference?.get() ?: application).let { context ->
            AppLovinSdkManager.applyPrivacySettings(params, context, logTag)
            (params["cached_ad"] as? MaxAdLoader)
                .let { loadedAd ->
                    if (loadedAd != null) {
                        // The safe cast `as?` yields null both for a missing key and for a value
                        // of another type, and both cases become InvalidConfiguration.
                        success(RewardedParams(loadedAd))
                    } else {
                        error(AdapterLoadError.InvalidConfiguration)
                    }
                }
                .flatMap { cachedAd ->
                    success(AppLovinRewardedAdapter2(cachedAd))
                }
        }
    }

    override suspend fun createVideoBidderAdapter(
        configuration: BidderConfiguration
    ): Either<AdapterLoadError, BidderAdapter> {
        XMediatorLogger.debug(logTag) { "createVideoBidderAdapter" }
        // The retry flag is read from InitConfig when the bidder is built, so it reflects whatever
        // value is set at that moment. The two maps passed here are empty.
        return success(
            CacheStore(
                MaxAdLoader(
                    MaxRewardedAdapterImpl(
                        configuration.bidSlot.bidID,
                        logTag.value,
                        emptyMap<Any, Any>(),
                        InitConfig.disableAutoRetryRewarded,
                        emptyMap<Any, Any>()
                    )
                ),
                configuration.bidSlot
            )
        )
    }

    override suspend fun createBannerAdapter(
        size: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        activityReference = activity
        return (activityReference?.get() ?: application).let { context ->
            AppLovinSdkManager.applyPrivacySettings(params, context, logTag)
            (params["cached_ad"] as? AwaitableAdLoader)
                .let { loadedAd ->
                    if (loadedAd != null) {
                        // Only an AwaitableAdLoader is accepted. The loaders from the rewarded and
                        // interstitial bidders fail the cast and become InvalidConfiguration.
                        success(BannerParams(loadedAd))
                    } else {
                        error(AdapterLoadError.InvalidConfiguration)
                    }
                }
                .flatMap { cachedAd ->
                    success(BannerAdapterLoaderImpl(cachedAd))
                }
        }
    }

    override suspend fun createBannerBidderAdapter(configuration: BannerBidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        // The banner needs a Context at construction. The Elvis operator reads applicationContext
        // only when no live activity is held, so initialize or isInitialized must have run before
        // then.
        return success(
            CacheStore(
                AwaitableAdLoader(
                    AppLovinBannerAdapter(
                        configuration.bidSlot.bidID,
                        null,
                        configuration.bannerSize,
                        logTag,
                        emptyMap(),
                        false,
                        true,
                        InitConfig.disableAutoRetryBanner,
                        activityReference?.get() ?: applicationContext,
                        emptyMap()
                    )
                ),
                configuration.bidSlot
            )
        )
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        activityReference = activity
        return (activityReference?.get() ?: application).let { context ->
            AppLovinSdkManager.applyPrivacySettings(params, context, logTag)
            (params["cached_ad"] as? AdLoaderImpl)
                .let { loadedAd ->
                    if (loadedAd != null) {
                        // Only an AdLoaderImpl, the type built by createInterstitialBidderAdapter,
                        // passes the cast.
                        success(InterstitialParams(loadedAd))
                    } else {
                        error(AdapterLoadError.InvalidConfiguration)
                    }
                }
                .flatMap { cachedAd ->
                    success(AppLovinInterstitialAdapter(cachedAd))
                }
        }
    }

    override suspend fun createInterstitialBidderAdapter(
        configuration: BidderConfiguration
    ): Either<AdapterLoadError, BidderAdapter> {
        XMediatorLogger.debug(logTag) { "createInterstitialBidderAdapter" }
        // Built like the rewarded bidder, except that the ad is an AppLovinInterstitialAd2 with
        // the interstitial retry flag.
        return success(
            CacheStore(
                AdLoaderImpl(
                    AppLovinInterstitialAd2(
                        configuration.bidSlot.bidID,
                        logTag.value,
                        emptyMap<String, Any>(),
                        InitConfig.disableAutoRetryInterstitial,
                        emptyMap()
                    )
                ),
                configuration.bidSlot
            )
        )
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        context: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // Stored first, so banner bidders can fall back to it even if this call later returns an
        // error.
        applicationContext = context

        // The config is read once here with the name "max" and no version string, then reused for
        // blocking and for SDK start.
        val result = MaxParamsReader.readInitConfig(params, "max", null, logTag)

        // Adapter blocking runs before the child-directed check, so it happens even when
        // initialize returns an error. The Either built here is discarded and only the side effect
        // counts.
        result.flatMap { initConfig ->
            AppLovinAdapterBlocker.blockAdapters(context.classLoader, initConfig)
            success(Unit)
        }

        val childDirected = AppLovinSdkManager.checkChildDirected(params)
        // An error here returns before the activity is stored, before the feature flags are
        // applied and before the SDK is initialized.
        if (childDirected is Either.Error) return error(childDirected.error)

        XMediatorLogger.debug(logTag) { "initialize XMediatorMaxMediationNetwork" }

        activityReference = activity

        // Flags are applied before the SDK starts, so the initialization below sees them.
        AdapterFeatureFlags.applyFlags(params)

        // If reading the config failed, that error is returned. Otherwise the SDK starts with the
        // live activity or the given context, and the return value of initializeWithLock is not
        // inspected.
        return result
            .flatMap { initConfig ->
                AppLovinSdkManager.initializeWithLock(
                    activityReference?.get() ?: context,
                    initConfig
                )
                success(Unit)
            }
    }

    override suspend fun isInitialized(
        params: Map<String, Any>,
        context: Context,
    ): Either<AdapterLoadError, Boolean> {
        // Also sets the shared context, so a status check alone is enough to satisfy
        // createBannerBidderAdapter's fallback.
        applicationContext = context

        val childDirected = AppLovinSdkManager.checkChildDirected(params)
        if (childDirected is Either.Error) return error(childDirected.error)

        // Flags are reapplied on every status check, after the child-directed check passes.
        AdapterFeatureFlags.applyFlags(params)

        // The stored activity is used when still alive, and otherwise the context passed to this
        // call.
        AppLovinSdkManager.applyPrivacySettings(
            params,
            activityReference?.get() ?: context,
            logTag
        )

        // The config is read again on each call. Initialization is given the plain context rather
        // than the activity.
        return MaxParamsReader
            .readInitConfig(params, "max", null, logTag)
            .flatMap { initConfig -> AppLovinSdkManager.initialize(initConfig, context) }
    }

    /**
     * Reads the AppLovin SDK singleton's state directly and does not depend on the companion's
     * stored state.
     */
    override fun isBaseSdkInitialized(applicationContext: Context): Boolean =
        AppLovinSdk.getInstance(applicationContext).isInitialized
}
