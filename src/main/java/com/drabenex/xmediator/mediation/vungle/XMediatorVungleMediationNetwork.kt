/*
 * Connects the Vungle SDK to the mediation core: it initializes the SDK, builds interstitial,
 * rewarded and banner adapters, and supplies bid tokens for server-side bidding. initialize and
 * the three adapter factories first parse their params and return an error when parsing yields
 * null. On success they push the parsed consent flags into VunglePrivacySettings before going on.
 * initialize stores the application context, which the bidder adapter needs later to request a
 * token. SDK listener callbacks are bridged into suspend results through wrapCallback.
 */
package com.drabenex.xmediator.mediation.vungle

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
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.vungle.entities.Consent
import com.drabenex.xmediator.mediation.vungle.entities.VungleInitParams
import com.drabenex.xmediator.mediation.vungle.entities.VungleLoadParams
import com.drabenex.xmediator.mediation.vungle.utils.vungle
import com.vungle.ads.BidTokenCallback
import com.vungle.ads.InitializationListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError
import com.vungle.ads.VunglePrivacySettings
import com.weldedor.android.xmediator.core.api.ConsentUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

import java.lang.ref.WeakReference

class XMediatorVungleMediationNetwork : MediationNetwork, ServerBidderNetwork {
    /**
     * Null until initialize runs, and never cleared afterwards; getServerParams reads it to call
     * VungleAds.getBiddingToken.
     */
    private var applicationContext: Context? = null
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Reports the SDK's own global state and ignores params and context, so the result is always a
     * success wrapping true or false.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ) = success(VungleAds.isInitialized())

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        this.applicationContext = applicationContext
        // Unusable init params map to Initialization, whereas the adapter factories map the same
        // case to InvalidConfiguration; the context has already been stored by this point.
        val initParams = VungleInitParams.createFrom(params) ?: run {
            return error(AdapterLoadError.Initialization)
        }
        // Consent is applied before VungleAds.init, so the SDK starts with the privacy flags from
        // these params.
        updateConsentInformation(initParams.consent)
        // Suspends until initVungle's listener resumes cont with either success(Unit) or a
        // RequestFailed error.
        return wrapCallback { cont ->
            initVungle(initParams, applicationContext, cont)
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        val loadParams = VungleLoadParams.createFrom(params) ?: run {
            return error(AdapterLoadError.InvalidConfiguration)
        }
        // Privacy settings are global to the SDK, so each adapter creation overwrites them with
        // the consent values carried by the newest params.
        updateConsentInformation(loadParams.consent)
        return success(
            VungleInterstitialAdapter(
                activityWeakReference = activityWeakReference,
                application = application,
                loadParams = loadParams
            )
        )
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        val loadParams = VungleLoadParams.createFrom(params) ?: run {
            return error(AdapterLoadError.InvalidConfiguration)
        }
        updateConsentInformation(loadParams.consent)
        return success(
            VungleRewardedAdapter(
                activityWeakReference = activityWeakReference,
                application = application,
                loadParams = loadParams
            )
        )
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        val loadParams = VungleLoadParams.createFrom(params) ?: run {
            return error(AdapterLoadError.InvalidConfiguration)
        }
        updateConsentInformation(loadParams.consent)
        return success(
            VungleBannerAdapter(
                activityWeakReference = activityWeakReference,
                application = application,
                loadParams = loadParams,
                bannerSize = bannerSize
            )
        )
    }

    /**
     * The video, interstitial and banner bidders share one implementation, and each call returns a
     * fresh adapter object.
     */
    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return createServerBidderAdapter()
    }

    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return createServerBidderAdapter()
    }

    override fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return createServerBidderAdapter()
    }

    /**
     * The returned adapter keeps no state of its own; all it uses is the network's
     * applicationContext.
     */
    private fun createServerBidderAdapter()= success(
        object : ServerBidderAdapter {
            override suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse> {
                // The context is read when getServerParams runs, not when the adapter is built, so
                // an adapter created before initialize still works once initialize has run.
                val context = applicationContext ?: return error(AdapterLoadError.Initialization)
                return wrapCallback { continuation ->
                    VungleAds.getBiddingToken(context, object: BidTokenCallback {
                        override fun onBidTokenCollected(bidToken: String) {
                            XMediatorLogger.info(Category.vungle) {
                                "onBidTokenCollected: $bidToken"
                            }
                            // An empty or whitespace-only token counts as a failure and is not
                            // placed in the response.
                            if (bidToken.isBlank()) {
                                continuation.resume(error(AdapterLoadError.InvalidConfiguration))
                                return
                            }
                            // The server receives the token under the single key buyer_uid.
                            continuation.resume(success(
                                ServerBidderAdapterResponse(
                                    mapOf("buyer_uid" to bidToken)
                                )
                            ))
                        }

                        override fun onBidTokenError(errorMessage: String) {
                            XMediatorLogger.info(Category.vungle) {
                                "onBidTokenError: $errorMessage"
                            }
                            // Every token error becomes Initialization; the SDK's message appears
                            // only in the log.
                            continuation.resume(error(AdapterLoadError.Initialization))
                        }
                    })
                }
            }
        })

    private fun initVungle(
        initParams: VungleInitParams,
        applicationContext: Context,
        cont: SafeContinuation<Either<AdapterLoadError, Unit>>
    ) {
        VungleAds.init(applicationContext, initParams.appId, object :
            InitializationListener {
            override fun onSuccess() {
                cont.resume(success(Unit))
            }

            // The Vungle error code and localized message are copied into RequestFailed so the
            // caller can see why init failed.
            override fun onError(vungleError: VungleError) {
                XMediatorLogger.error(Category.vungle) { "initVungle: ${vungleError.localizedMessage} - ${vungleError.message})" }
                cont.resume(
                    error(
                        AdapterLoadError.RequestFailed(
                            adapterCode = vungleError.code,
                            reason = vungleError.localizedMessage
                        )
                    )
                )
            }
        })
    }

    /**
     * Runs GDPR from the consent resolver, then CCPA, then COPPA. Any flag that is null is
     * skipped, which leaves the SDK's earlier value for that flag unchanged.
     */
    private fun updateConsentInformation(consent: Consent) {
        updateWithConsentResolver()
        updateCCPAStatus(consent.doNotSell)
        updateCoppaStatus(consent.isChildDirected)
    }

    private fun updateConsentStatus(hasUserConsent: Boolean?) {
        // Null means unknown, and in that case the GDPR status is left as it was.
        hasUserConsent ?: return
        VunglePrivacySettings.setGDPRStatus(hasUserConsent, "1.0.0")
    }

    private fun updateCCPAStatus(doNotSell: Boolean?) {
        doNotSell ?: return
        // The value is inverted: doNotSell = true calls setCCPAStatus(false), marking the user as
        // opted out of sale, and doNotSell = false calls setCCPAStatus(true).
        VunglePrivacySettings.setCCPAStatus(!doNotSell)
    }

    private fun updateCoppaStatus(isChildDirected: Boolean?) {
        isChildDirected ?: return
        VunglePrivacySettings.setCOPPAStatus(isChildDirected)
    }

    /**
     * GDPR consent does not come from the consent passed in. It comes from the static
     * Consent.acVendorId, checked through ConsentUtils.hasAcConsent. If acVendorId is null, no
     * status is set and the log holds only its prefix.
     */
    private fun updateWithConsentResolver() {
        val log = StringBuilder().apply {
            append("Setting setHasUserConsent of vendorId:")
            Consent.acVendorId?.let { vendorId ->
                append(" $vendorId")
                ConsentUtils.hasAcConsent(vendorId).let { hasConsent ->
                    append(" with value: $hasConsent")
                    updateConsentStatus(hasConsent)
                }
            }
        }
        // The message is assembled eagerly in the StringBuilder; only the toString call is
        // deferred to the logger.
        XMediatorLogger.debug(Category.vungle) { log.toString() }
    }

}
