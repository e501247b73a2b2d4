/*
 * Connects the mediation core to the Google Mobile Ads SDK in ad manager mode, and keeps no state
 * of its own. `initialize` parses the init params, applies the child-directed age restriction and
 * hands SDK startup to `GoogleSdkInitializer`. Each `create*Adapter` method follows the same path.
 * It parses the per-ad params with `GoogleAdParamsParser`. On success it applies age restriction
 * and test-device settings to the shared `AdRequestConfigurator`. Then it builds the format's
 * adapter with a logger tagged `LogTags.adManager`. A parse error stays on the error side of the
 * `Either`: `flatMap` and `map` are skipped, so the configurator is not touched and no adapter is
 * built.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.core.map
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.AdapterLogger
import com.drabenex.xmediator.mediation.google_ads.internal.AdRequestConfigurator
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleAdParamsParser
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleAppOpenAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleBannerAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleInitParamsParser
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleInterstitialAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleRewardedAdapter2
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleSdkInitializer
import com.drabenex.xmediator.mediation.google_ads.internal.AdManagerNativeAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.LogTags
import com.drabenex.xmediator.mediation.google_ads.internal.logDetail
import com.drabenex.xmediator.mediation.google_ads.internal.logName
import java.lang.ref.WeakReference

class XMediatorGoogleAdManagerMediationNetwork : MediationNetwork {

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // Unlike the adapter factories, this parse result is not an `Either`, so a parse problem
        // cannot come back here as an `AdapterLoadError`.
        val initParams = GoogleInitParamsParser.parse(params)
        // The age restriction is set before `GoogleSdkInitializer.initialize` runs, so it is
        // already applied when the SDK starts.
        AdRequestConfigurator.setAgeRestriction(initParams.consentState.childDirected)
        return GoogleSdkInitializer.initialize(applicationContext, initParams)
    }

    /**
     * Ignores `params` and `applicationContext` and always returns success, carrying the
     * initializer's current flag, true or false.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> =
        success(GoogleSdkInitializer.isInitialized)

    /**
     * `bannerSize` is used only to build `GoogleBannerAdapter`; the parsing and configuration
     * steps are the same as in the other formats.
     */
    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> =
        GoogleAdParamsParser.parse(params)
            .flatMap { p ->
                AdRequestConfigurator.setAgeRestriction(p.consent.childDirected)
                // The `flatMap` runs only for its side effects on the shared configurator and
                // passes `p` through unchanged via `success(p)`.
                AdRequestConfigurator.setTestDevices(p.isTest, application)
                success(p)
            }
            .map { p ->
                GoogleBannerAdapter(
                    bannerSize,
                    p,
                    application,
                    AdapterLogger(LogTags.adManager, p.logName, p.partnerName, p.logDetail),
                    activityWeakReference
                )
            }

    /**
     * Same parse, configure and build path as the banner factory, without a size, producing
     * `GoogleInterstitialAdapter`.
     */
    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> =
        GoogleAdParamsParser.parse(params)
            .flatMap { p ->
                AdRequestConfigurator.setAgeRestriction(p.consent.childDirected)
                // Test-device setup gets the `Application` so it can work without an activity; it
                // runs for every created adapter, not only once at init.
                AdRequestConfigurator.setTestDevices(p.isTest, application)
                success(p)
            }
            .map { p ->
                GoogleInterstitialAdapter(
                    p,
                    application,
                    AdapterLogger(LogTags.adManager, p.logName, p.partnerName, p.logDetail),
                    activityWeakReference
                )
            }

    /**
     * Rewarded path; it builds `GoogleRewardedAdapter2` from the same parsed params, logger and
     * weak activity reference.
     */
    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> =
        GoogleAdParamsParser.parse(params)
            .flatMap { p ->
                AdRequestConfigurator.setAgeRestriction(p.consent.childDirected)
                AdRequestConfigurator.setTestDevices(p.isTest, application)
                success(p)
            }
            .map { p ->
                GoogleRewardedAdapter2(
                    p,
                    application,
                    AdapterLogger(LogTags.adManager, p.logName, p.partnerName, p.logDetail),
                    activityWeakReference
                )
            }

    /**
     * App-open path, identical in shape; the adapter keeps only the weak activity reference, so
     * the activity can still be collected.
     */
    override suspend fun createAppOpenAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, AppOpenAdapter> =
        GoogleAdParamsParser.parse(params)
            .flatMap { p ->
                AdRequestConfigurator.setAgeRestriction(p.consent.childDirected)
                AdRequestConfigurator.setTestDevices(p.isTest, application)
                success(p)
            }
            .map { p ->
                GoogleAppOpenAdapter(
                    p,
                    application,
                    AdapterLogger(LogTags.adManager, p.logName, p.partnerName, p.logDetail),
                    activityWeakReference
                )
            }

    /**
     * Native path; the adapter type is `AdManagerNativeAdapter`, and the logger carries the parsed
     * log name, partner name and detail.
     */
    override suspend fun createNativeAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, NativeAdapter> =
        GoogleAdParamsParser.parse(params)
            .flatMap { p ->
                AdRequestConfigurator.setAgeRestriction(p.consent.childDirected)
                AdRequestConfigurator.setTestDevices(p.isTest, application)
                success(p)
            }
            .map { p ->
                AdManagerNativeAdapter(
                    p,
                    application,
                    AdapterLogger(LogTags.adManager, p.logName, p.partnerName, p.logDetail),
                    activityWeakReference
                )
            }
}
