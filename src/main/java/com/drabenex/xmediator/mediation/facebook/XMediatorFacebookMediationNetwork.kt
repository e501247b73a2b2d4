/*
 * Connects the mediation framework to the Audience Network SDK by initializing it and building
 * interstitial, rewarded, banner and server-bidder adapters. initialize and every ad-adapter
 * factory first reject child-directed requests with one fixed RequestFailed error, then parse the
 * raw params and return any parse error unchanged. The ad-adapter factories set the SDK's test
 * mode from the parsed load params before constructing the adapter. initialize also launches a
 * background job that prepares the bidder-token cache; server-bidder adapters receive this
 * instance, whose public cache is that same object.
 */
package com.drabenex.xmediator.mediation.facebook

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.facebook.utils.BidderTokenProviderCache
import com.drabenex.xmediator.mediation.facebook.utils.facebook
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

internal class XMediatorFacebookMediationNetwork : ServerBidderNetwork, MediationNetwork {

    /**
     * SupervisorJob keeps a failed background job from cancelling the scope, so later launches
     * still run; Dispatchers.IO keeps token work off the caller's thread.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Filled by the job launched in initialize and exposed publicly so server-bidder adapters
     * built from this instance can read it.
     */
    val bidderTokenProviderCache = BidderTokenProviderCache()

    /**
     * Ignores params and always returns success, reporting the SDK's own initialized flag rather
     * than anything tracked here.
     */
    override suspend fun isInitialized(params: Map<String, Any>, applicationContext: Context): Either<AdapterLoadError, Boolean> {
        return AudienceNetworkAds.isInitialized(applicationContext).success()
    }

    override suspend fun initialize(params: Map<String, Any>, applicationContext: Context, activity: WeakReference<Activity>): Either<AdapterLoadError, Unit> {
        // Checked before any parsing, so a child-directed request never launches the token job or
        // touches the SDK.
        if (isChildDirected(params)) {
            return requestFailed()
        }

        // Because generics are erased, this safe cast succeeds for any map, so non-string values
        // reach createFrom unchecked.
        @Suppress("UNCHECKED_CAST")
        val initParams = FacebookInitParams.createFrom(params as? Map<String, String>)
        // Warm up the bidder token in the background while the SDK initializes
        coroutineScope.launch {
            // The job starts before the init params are checked, so it runs even when initialize
            // then returns a parse or SDK error, and initialize does not wait for it.
            bidderTokenProviderCache.initialize(applicationContext)
            bidderTokenProviderCache.fetchBidderToken()
        }
        // Only a successful parse reaches the SDK; the parse error is returned as it is.
        return when (initParams) {
            is Either.Success -> initializeFacebook(initParams.value, applicationContext)
            is Either.Error -> initParams.error.error()
        }
    }

    /**
     * The video, interstitial and banner server-bidder factories all build an identical adapter, a
     * new one per call, and never return an error.
     */
    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        createServerBidderAdapter().success()

    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        createServerBidderAdapter().success()

    override fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        createServerBidderAdapter().success()

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, InterstitialAdapter> {
        if (isChildDirected(params)) {
            return requestFailed()
        }

        @Suppress("UNCHECKED_CAST")
        val loadParams = when (val loadParams = FacebookLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Success -> loadParams.value
            is Either.Error -> return loadParams.error.error()
        }
        // AdSettings.setTestMode is process-wide, so the flag from the most recently created
        // adapter applies to every later request, whatever its format.
        setTestMode(loadParams)

        return FacebookInterstitialAdapter(
            application,
            loadParams,
        ).success()
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, RewardedAdapter> {
        if (isChildDirected(params)) {
            return requestFailed()
        }

        @Suppress("UNCHECKED_CAST")
        val loadParams = when (val loadParams = FacebookLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Success -> loadParams.value
            is Either.Error -> return loadParams.error.error()
        }
        // Same order as the interstitial factory: child check, parse, then global test mode, then
        // construction.
        setTestMode(loadParams)

        return FacebookRewardedAdapter(
            application,
            loadParams,
        ).success()
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, BannerAdapter> {
        if (isChildDirected(params)) {
            return requestFailed()
        }

        @Suppress("UNCHECKED_CAST")
        val loadParams = when (val loadParams = FacebookLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Success -> loadParams.value
            is Either.Error -> return loadParams.error.error()
        }
        // Banner size is accepted but not passed on; the adapter gets only the application and
        // load params.
        setTestMode(loadParams)

        return FacebookBannerAdapter(
            application,
            loadParams
        ).success()
    }

    /**
     * wrapCallback suspends until the init listener resumes the continuation, turning the SDK
     * callback into the returned Either.
     */
    private suspend fun initializeFacebook(
        initParams: FacebookInitParams,
        applicationContext: Context
    ): Either<AdapterLoadError.Initialization, Unit> = wrapCallback { safeContinuation ->
        AudienceNetworkAds.buildInitSettings(applicationContext).run {
            // Placement ids are passed as a list built from the parsed collection.
            withPlacementIds(initParams.placementIds.toList())
            withMediationService(initParams.mediationName)
            withInitListener {
                // A successful result logs at debug level; a failed one logs the SDK message and
                // maps to a plain Initialization error with no details carried over.
                safeContinuation.resume(
                    if (it.isSuccess) {
                        Unit.success().also { XMediatorLogger.debug(Category.facebook) { "Initialization success" } }
                    } else {
                        XMediatorLogger.error(Category.facebook) { "Initialization: error ${it.message} ${it.toString()}." }
                        AdapterLoadError.Initialization.error()
                    }
                )
            }
        }.initialize()
    }

    private fun createServerBidderAdapter(): ServerBidderAdapter =
        FacebookServerBidderAdapter(this)

    private fun setTestMode(loadParams: FacebookLoadParams) {
        AdSettings.setTestMode(loadParams.isTest)
    }

    /**
     * One shared error value for every child-directed rejection, so callers see the same code and
     * name from all entry points.
     */
    private fun requestFailed() =
        AdapterLoadError.RequestFailed(
            adapterCode = 100200,
            errorName = "coppa_not_supported",
            reason = "Is child directed set to true but not supported by the network"
        ).error()

    /**
     * Matches only a Boolean true; a missing key, false, or the string "true" all count as not
     * child-directed.
     */
    private fun isChildDirected(params: Map<String, Any>) =
        params["com_weldedor_xmediator_is_child_directed"] == true
}
