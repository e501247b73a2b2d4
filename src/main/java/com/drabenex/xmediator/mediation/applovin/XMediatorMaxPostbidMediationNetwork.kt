/*
 * Connects the mediation framework to the AppLovin MAX SDK for postbid ad loading. initialize
 * reads the "max" init settings, blocks adapters, checks the child-directed flag, applies feature
 * flags and then starts the SDK under a lock. Each create method stores the caller's activity,
 * applies privacy settings and parses the placement's config. It then wraps a format-specific ad
 * object and attaches any APS response held for the placement's slot. A shared weak activity
 * reference links these calls: every initialize and create call replaces it, and update,
 * trackEvent and context resolution read it later.
 */
package com.drabenex.xmediator.mediation.applovin

import android.app.Activity
import android.app.Application
import android.content.Context
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.api.entities.AppEvent
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.ConfigurableMediationNetwork
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterBannerSizeResolver
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterConfiguration
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterEventTracker
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterProperty
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.DebuggingSuiteSupport
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.internal.AdapterFeatureFlags
import com.drabenex.xmediator.mediation.applovin.internal.PostbidParams
import com.drabenex.xmediator.mediation.applovin.internal.maxTag
import com.drabenex.xmediator.mediation.applovin.internal.MaxParamsReader
import com.drabenex.xmediator.mediation.applovin.internal.InitConfig
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinInterstitialAd2
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinAdapterBlocker
import com.drabenex.xmediator.mediation.applovin.internal.MaxNativeAdapter
import com.drabenex.xmediator.mediation.applovin.internal.ApplovinConfigParser
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinAppOpenAd
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinAppOpenAdapter
import com.drabenex.xmediator.mediation.applovin.internal.BannerAdapterImpl
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinBannerAdapter
import com.drabenex.xmediator.mediation.applovin.internal.InterstitialAdapterImpl
import com.drabenex.xmediator.mediation.applovin.internal.RewardedAdapterImpl
import com.drabenex.xmediator.mediation.applovin.internal.MaxRewardedAdapterImpl
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinSdkManager
import com.drabenex.xmediator.mediation.applovin.internal.maxPobTag
import com.drabenex.xmediator.mediation.applovin.max.aps.MaxMediationAPS
import java.lang.ref.WeakReference

/**
 * Several framework interfaces are served by one object, so every entry point below shares the
 * same companion state rather than per-instance fields.
 */
class XMediatorMaxPostbidMediationNetwork : ConfigurableMediationNetwork, MediationNetwork,
    MediationAdapterEventTracker, MediationAdapterBannerSizeResolver, DebuggingSuiteSupport {
    companion object {
        /**
         * This lives in the companion, so all instances share one reference. It is null until the
         * first initialize or create call, and get() returns null once the activity has been
         * collected. Every reader below handles both cases by falling back or skipping.
         */
        private var activityRef: WeakReference<Activity>? = null
        private val logTag = Category.maxPobTag
    }

    /**
     * When maxWidthDp is given, the size is computed for that width; otherwise the SDK's
     * context-only variant is used. screenWidthDp only appears in the log and never affects the
     * result. The return type allows null, but this body always returns the height of the computed
     * size.
     */
    override fun calculateAdaptiveHeight(context: Context, screenWidthDp: Int, maxWidthDp: Int?): Int? {
        val height = maxWidthDp?.let {
            MaxAdFormat.BANNER.getAdaptiveSize(it, context)
        } ?: MaxAdFormat.BANNER.getAdaptiveSize(context)
        XMediatorLogger.info(logTag) {
            "calculateAdaptiveHeight: maxWidthDp=$maxWidthDp, screenWidthDp=$screenWidthDp, height=${height.height}"
        }
        return height.height
    }

    /**
     * This prefers the last stored activity while it is still alive. Otherwise it uses the context
     * passed in, which here is always an application or application-level context.
     */
    private fun resolveActivityContext(context: Context): Context = activityRef?.get() ?: context

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // The parse result is kept as an Either so that a failure can be reported later. The
        // adapter blocker still depends on it, and the error is returned only after the steps
        // below have run.
        val maxParams = MaxParamsReader.readInitConfig(params, "max", null, Category.maxTag)
        val appContext = applicationContext
        // A parse error is reported only after the child-directed check and after the activity and flags are stored
        if (maxParams is Either.Success) {
            // Blocking runs only for a successful parse. It also runs before the child-directed
            // check, so it takes effect even when that check makes initialize fail.
            AppLovinAdapterBlocker.blockAdapters(appContext.classLoader, maxParams.value)
        }

        // On a child-directed failure, initialize returns at this point, before the activity
        // reference or feature flags are touched.
        when (val childResult = AppLovinSdkManager.checkChildDirected(params)) {
            is Either.Success -> Unit
            is Either.Error -> return childResult
        }

        // The activity and flags are updated even if the config parse failed. A later create call
        // therefore sees them even though the SDK was not started here.
        activityRef = activity
        AdapterFeatureFlags.applyFlags(params)
        val config = when (val result = maxParams) {
            is Either.Success -> result.value
            is Either.Error -> return result
        }
        // The activity was stored just above, so this passes the caller's activity unless it has
        // already been collected, in which case it falls back to the application context.
        AppLovinSdkManager.initializeWithLock(resolveActivityContext(appContext), config)
        return Either.Success(Unit)
    }

    override suspend fun createAppOpenAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, AppOpenAdapter> {
        // The activity is stored before resolveActivityContext is called, so privacy settings
        // receive the activity from this call rather than an older one.
        activityRef = activity
        AppLovinSdkManager.applyPrivacySettings(params, resolveActivityContext(application), logTag)
        // This is a non-local return from inside run: a parse error becomes this method's result.
        // Privacy settings have already been applied by that point.
        val config = ApplovinConfigParser.parseConfig(params).run {
            when (this) {
                is Either.Success -> value
                is Either.Error -> return this
            }
        }
        // buildApsParams is evaluated once per adapter creation, and only after a successful
        // parse.
        val appOpenAd = AppLovinAppOpenAd(
            config.adUnitId,
            logTag.value,
            buildApsParams(config),
            InitConfig.disableAutoRetryPostbid,
            config.loadExtraParams
        )
        return Either.Success(AppLovinAppOpenAdapter(appOpenAd))
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        activityRef = activity
        AppLovinSdkManager.applyPrivacySettings(params, resolveActivityContext(application), logTag)
        val config = ApplovinConfigParser.parseConfig(params).run {
            when (this) {
                is Either.Success -> value
                is Either.Error -> return this
            }
        }
        // Unlike the native adapter, the banner adapter receives the application itself rather
        // than the resolved activity context. Its pause-on-hidden behaviour comes from
        // fixAutoRefresh, and its retry switch comes from the banner-specific InitConfig flag.
        return Either.Success(
            BannerAdapterImpl(
                AppLovinBannerAdapter(
                    adUnitId = config.adUnitId,
                    placement = config.adSpace,
                    bannerSize = bannerSize,
                    logTag = logTag,
                    localParams = buildApsParams(config),
                    autoRefreshEnabled = config.maxEnableAutorefresh,
                    pauseOnHidden = config.fixAutoRefresh,
                    disableRetries = InitConfig.disableAutoRetryBanner,
                    context = application,
                    extraParams = config.loadExtraParams,
                )
            )
        )
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        activityRef = activity
        AppLovinSdkManager.applyPrivacySettings(params, resolveActivityContext(application), logTag)
        val config = ApplovinConfigParser.parseConfig(params).run {
            when (this) {
                is Either.Success -> value
                is Either.Error -> return this
            }
        }
        // The interstitial adapter takes the same argument shape as the app-open and rewarded
        // adapters. Only the format-specific InitConfig retry flag differs between them.
        return Either.Success(
            InterstitialAdapterImpl(
                AppLovinInterstitialAd2(
                    config.adUnitId,
                    logTag.value,
                    buildApsParams(config),
                    InitConfig.disableAutoRetryInterstitial,
                    config.loadExtraParams
                )
            )
        )
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        activityRef = activity
        AppLovinSdkManager.applyPrivacySettings(params, resolveActivityContext(application), logTag)
        val config = ApplovinConfigParser.parseConfig(params).run {
            when (this) {
                is Either.Success -> value
                is Either.Error -> return this
            }
        }
        return Either.Success(
            RewardedAdapterImpl(
                MaxRewardedAdapterImpl(
                    config.adUnitId,
                    logTag.value,
                    buildApsParams(config),
                    InitConfig.disableAutoRetryRewarded,
                    config.loadExtraParams
                )
            )
        )
    }

    override suspend fun createNativeAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, NativeAdapter> {
        activityRef = activity
        AppLovinSdkManager.applyPrivacySettings(params, resolveActivityContext(application), logTag)
        val config = ApplovinConfigParser.parseConfig(params).run {
            when (this) {
                is Either.Success -> value
                is Either.Error -> return this
            }
        }
        // The native adapter gets the resolved context, meaning the stored activity when it is
        // alive and the application otherwise.
        return Either.Success(
            MaxNativeAdapter(
                adUnitId = config.adUnitId,
                context = resolveActivityContext(application),
                logTag = logTag,
                disableAutoRetry = InitConfig.disableAutoRetryNative,
                extraParameters = config.loadExtraParams
            )
        )
    }

    /**
     * Unlike initialize, this path never stores the activity and never runs the adapter blocker.
     * It also checks the child-directed flag before parsing and applies privacy settings, which
     * initialize does not do here.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        when (val childResult = AppLovinSdkManager.checkChildDirected(params)) {
            is Either.Success -> Unit
            is Either.Error -> return childResult
        }
        AdapterFeatureFlags.applyFlags(params)
        AppLovinSdkManager.applyPrivacySettings(params, resolveActivityContext(applicationContext), logTag)
        // A parse error is returned after the flags and privacy settings have already been
        // applied.
        val config = MaxParamsReader.readInitConfig(params, "max", null, Category.maxTag).run {
            when (this) {
                is Either.Success -> value
                is Either.Error -> return this
            }
        }
        // The manager's initialize result, whether a Boolean or an error, is returned unchanged.
        return AppLovinSdkManager.initialize(config, applicationContext)
    }

    /**
     * This returns an empty map when the config has no APS slot id or when popResponseFor returns
     * null. Otherwise the returned pair becomes a single-entry map; for example, a pair (k, v) for
     * the slot yields mapOf(k to v).
     */
    private fun buildApsParams(config: PostbidParams): Map<String, Any> {
        val id = config.apsSlotId ?: return emptyMap()
        val response = MaxMediationAPS.popResponseFor(id) ?: return emptyMap()
        return mapOf(response.first to response.second)
    }

    /**
     * Only userId is read from the configuration; other fields of the update are only logged.
     */
    override fun update(configuration: MediationAdapterConfiguration) {
        XMediatorLogger.debug(logTag) { "$this update configuration: $configuration" }
        when (val userId = configuration.userId) {
            is MediationAdapterProperty.Unchanged -> {}
            is MediationAdapterProperty.Updated -> {
                val value = userId.value
                // An update to null or to "" is dropped, so no call reaches the SDK. Any user id
                // set earlier is left untouched by this method.
                if (!value.isNullOrEmpty()) {
                    // With no live activity, the user id is silently skipped and is not retried
                    // later.
                    activityRef?.get()?.let { activity ->
                        AppLovinSdkManager.setUserId(activity, value)
                    }
                }
            }
        }
    }

    /**
     * Event tracking needs a live activity. When there is none, the event is logged as a warning
     * and dropped; the application context is not used as a fallback.
     */
    override fun trackEvent(event: AppEvent) {
        val activity = activityRef?.get() ?: run {
            XMediatorLogger.warning(logTag) {
                "Skipping app event tracking because no context is available for event: ${event.name}"
            }
            return
        }
        AppLovinSdkManager.trackEvent(event, activity)
    }

    /**
     * This asks the SDK instance for the given context directly, independent of the manager's
     * initialize calls. It never returns null despite the nullable type.
     */
    override fun isBaseSdkInitialized(applicationContext: Context): Boolean? {
        return AppLovinSdk.getInstance(applicationContext).isInitialized
    }
}
