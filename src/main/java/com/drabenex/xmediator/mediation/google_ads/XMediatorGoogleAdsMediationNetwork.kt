/*
 * Creates the AdMob network's adapters from waterfall params. Every create call goes through
 * parse, which validates the params with GoogleAdParamsParser. Only on success does it configure
 * the shared request settings and build the adapter; a parse error is returned as it is and no
 * adapter is made. Each full-screen adapter gets a logger, a request factory tagged with its
 * format code, and an AdFetcher. The native adapter gets no fetcher. initialize starts the SDK
 * through GoogleSdkInitializer, which performs that start only once for all Google networks.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.map
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.AdFetcher
import com.drabenex.xmediator.mediation.google_ads.internal.AdMobInterstitialAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.AdMobRewardedAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.AdRequestConfigurator
import com.drabenex.xmediator.mediation.google_ads.internal.AdRequestFactory
import com.drabenex.xmediator.mediation.google_ads.internal.AdStringFetcher
import com.drabenex.xmediator.mediation.google_ads.internal.AdapterLogger
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleAdParamsParser
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleAppOpenAdapter2
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleInitParamsParser
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleLoadParams
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleNativeAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleSdkInitializer
import com.drabenex.xmediator.mediation.google_ads.internal.LogTags
import com.drabenex.xmediator.mediation.google_ads.internal.logDetail
import com.drabenex.xmediator.mediation.google_ads.internal.logName
import java.lang.ref.WeakReference

/**
 * The AdMob network: the Google Mobile Ads SDK's waterfall ads (interstitial, rewarded, app-open, native),
 * each instance loading the ad unit its params name. Like the Ad Manager network, each adapter first
 * applies its placement's child-directed and test settings to the SDK's request configuration.
 */
class XMediatorGoogleAdsMediationNetwork : MediationNetwork {

    /**
     * The age restriction is applied on every call, even when GoogleSdkInitializer skips the SDK
     * start because an earlier Google network already ran it.
     */
    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        val initParams = GoogleInitParamsParser.parse(params)
        AdRequestConfigurator.setAgeRestriction(initParams.consentState.childDirected)
        return GoogleSdkInitializer.initialize(applicationContext, initParams)
    }

    /**
     * Reports the process-wide flag, so the result is true once any Google network has finished
     * init, whatever params are passed.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> =
        success(GoogleSdkInitializer.isInitialized)

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> =
        parse(params, application).map { p ->
            val logger = logger(p)
            // The same logger goes to the adapter and to its fetcher, so both log under the
            // instance's uuid and iid.
            AdMobInterstitialAdapter(p, activity, application, logger, requestFactory("ITT", p, application), fetcher(p, logger))
        }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> =
        parse(params, application).map { p ->
            val logger = logger(p)
            // The format code (ITT, REW, APO, NAT) is passed to AdStringFetcher and is the only
            // thing that differs between the formats' request factories.
            AdMobRewardedAdapter(p, activity, application, logger, requestFactory("REW", p, application), fetcher(p, logger))
        }

    override suspend fun createAppOpenAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, AppOpenAdapter> =
        parse(params, application).map { p ->
            val logger = logger(p)
            GoogleAppOpenAdapter2(p, activity, application, logger, requestFactory("APO", p, application), fetcher(p, logger))
        }

    /**
     * The native adapter gets only the params, application, logger and request factory: no
     * activity reference and no AdFetcher.
     */
    override suspend fun createNativeAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, NativeAdapter> =
        parse(params, application).map { p -> GoogleNativeAdapter(p, application, logger(p), requestFactory("NAT", p, application)) }

    /** AdMob serves no banner of its own here: banners go through the Ad Manager network. */
    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> = AdapterLoadError.UnsupportedType.error()

    /**
     * The child-directed and test settings are applied only when parsing succeeds, so an invalid
     * instance leaves the current configuration untouched.
     */
    private fun parse(params: Map<String, Any>, application: Application) =
        GoogleAdParamsParser.parse(params).map { p ->
            AdRequestConfigurator.setAgeRestriction(p.consent.childDirected)
            AdRequestConfigurator.setTestDevices(p.isTest, application)
            p
        }

    /**
     * Uses the instance's uuid and iid through logName and logDetail; either can be null when the
     * backend omitted it.
     */
    private fun logger(p: GoogleLoadParams) = AdapterLogger(LogTags.admob, p.logName, p.partnerName, p.logDetail)

    /**
     * Each factory gets its own WeakReference, so the factory does not hold the context strongly.
     */
    private fun requestFactory(format: String, p: GoogleLoadParams, context: Context) =
        AdRequestFactory(AdStringFetcher(format), p, WeakReference(context))

    /**
     * The three trailing flags are fromBidding, fromWaterfall and fromAdapters, all on for AdMob;
     * only the test flag varies per instance.
     */
    private fun fetcher(p: GoogleLoadParams, logger: AdapterLogger) = AdFetcher(logger, p.isTest, true, true, true)
}
