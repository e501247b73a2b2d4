/*
 * Connects AppLovin zone-based ads to the mediation framework. Each create*Adapter call applies
 * the privacy settings from params, reads the "zone_id" string, wraps it in a ZoneConfig and
 * returns the banner, rewarded or interstitial adapter, or InvalidConfiguration when the zone is
 * absent. initialize and isInitialized first pass the child-directed check, then build an init
 * config from "mediation_name" and a fixed string, and hand it to AppLovinSdkManager. The class
 * holds no state of its own, so SDK state lives in AppLovinSdkManager.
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
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinInterstitialAdapter2
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinRewardedAdapter
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinSdkManager
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinZoneBannerAdapter
import com.drabenex.xmediator.mediation.applovin.internal.MaxParamsReader
import com.drabenex.xmediator.mediation.applovin.internal.ZoneConfig
import com.drabenex.xmediator.mediation.applovin.internal.applovinTag
import java.lang.ref.WeakReference

class XMediatorAppLovinMediationNetwork : MediationNetwork, DebuggingSuiteSupport {

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        // Privacy settings are applied before the zone check, so they take effect even when this
        // call ends in an error.
        AppLovinSdkManager.applyPrivacySettings(params, application, Category.applovinTag)
        // With `as String?`, a missing key gives null and so InvalidConfiguration, but a value of
        // another type throws ClassCastException instead. For example, {"zone_id": "abc"} yields
        // ZoneConfig("abc").
        val zoneId = params["zone_id"] as String?
        val zoneConfig = if (zoneId == null) {
            error(AdapterLoadError.InvalidConfiguration)
        } else {
            success(ZoneConfig(zoneId))
        }
        // The adapter is built only on the success branch, so an InvalidConfiguration error is
        // returned as is.
        return zoneConfig.flatMap { config ->
            success(
                AppLovinZoneBannerAdapter(
                    config, bannerSize
                )
            )
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        AppLovinSdkManager.applyPrivacySettings(params, application, Category.applovinTag)
        // Same zone_id rules as the banner path, and the rewarded adapter receives only the
        // ZoneConfig.
        val zoneId = params["zone_id"] as String?
        val zoneConfig = if (zoneId == null) {
            error(AdapterLoadError.InvalidConfiguration)
        } else {
            success(ZoneConfig(zoneId))
        }
        return zoneConfig.flatMap { config ->
            success(
                AppLovinRewardedAdapter(
                    config
                )
            )
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        AppLovinSdkManager.applyPrivacySettings(params, application, Category.applovinTag)
        val zoneId = params["zone_id"] as String?
        val zoneConfig = if (zoneId == null) {
            error(AdapterLoadError.InvalidConfiguration)
        } else {
            success(ZoneConfig(zoneId))
        }
        // Unlike the banner and rewarded adapters, the interstitial adapter also receives the
        // Application.
        return zoneConfig.flatMap { config ->
            success(
                AppLovinInterstitialAdapter2(
                    application, config
                )
            )
        }
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // The child-directed check gates the rest, so on an error from it no init config is read
        // and the SDK is not initialized. Privacy settings are not applied on this path, unlike in
        // isInitialized.
        return AppLovinSdkManager.checkChildDirected(params).flatMap {
            // When "mediation_name" is absent, toString() on the null value yields the text "null"
            // rather than failing.
            val name = params["mediation_name"].toString()
            // isInitialized passes the same string literal, so the two calls must be kept in
            // agreement.
            MaxParamsReader.readInitConfig(params, name, "13.7.0.1", Category.applovinTag)
                .flatMap { initConfig ->
                    AppLovinSdkManager.initializeWithLock(applicationContext, initConfig)
                    // Success means only that the config was read and initializeWithLock was
                    // called. Its return value is not inspected.
                    success(Unit)
                }
        }
    }

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context,
    ): Either<AdapterLoadError, Boolean> {
        val childDirected = AppLovinSdkManager.checkChildDirected(params)
        if (childDirected is Either.Error) return error(childDirected.error)
        // This status check applies privacy settings, which initialize does not do.
        AppLovinSdkManager.applyPrivacySettings(params, applicationContext, Category.applovinTag)
        val name = params["mediation_name"].toString()
        // The Boolean result is whatever AppLovinSdkManager.initialize returns for this config and
        // context.
        return MaxParamsReader
            .readInitConfig(params, name, "13.7.0.1", Category.applovinTag)
            .flatMap { initConfig ->
                AppLovinSdkManager.initialize(initConfig, applicationContext)
            }
    }

    /**
     * Asks the AppLovin SDK singleton directly and ignores params and every check above.
     */
    override fun isBaseSdkInitialized(applicationContext: Context): Boolean =
        AppLovinSdk.getInstance(applicationContext).isInitialized
}
