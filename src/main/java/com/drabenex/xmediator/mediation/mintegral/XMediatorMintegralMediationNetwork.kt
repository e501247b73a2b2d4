/*
 * Brings the MBridge SDK into the engine. initialize validates the app id and key, pushes consent,
 * then waits on the SDK's init callback and records success in a flag that isInitialized reports.
 * Each interstitial or rewarded request parses MintegralLoadParams, refreshes consent from them,
 * and picks the bidder or waterfall custom adapter by whether a bid token is present. The video
 * and interstitial server bidders share one object that returns the SDK buyer uid, which needs the
 * context stored by initialize. Banners are unsupported either way.
 */
package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.map
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.mintegral.adapters.bidder.InterstitialBidderCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.adapters.bidder.RewardedBidderCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.adapters.mediation.InterstitialMediationCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.adapters.mediation.RewardedMediationCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.utils.mintegral
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener
import com.weldedor.android.xmediator.core.api.ConsentUtils
import java.lang.ref.WeakReference

/**
 * The Mintegral network the engine loads by name: initializes the MBridge SDK from its app id and key,
 * passes consent on, answers the bidder token (buyer_uid) and creates interstitial and rewarded
 * adapters, over the bidder handlers when the instance carries a bid token, else the waterfall ones.
 */
class XMediatorMintegralMediationNetwork : MediationNetwork, ServerBidderNetwork {
    /**
     * Set at the start of initialize, even when validation then fails; the server bidder reads it,
     * and before any initialize it is null.
     */
    private var applicationContext: Context? = null
    /**
     * Only onInitSuccess sets this, and nothing here resets it, so a failed later init keeps an
     * earlier success.
     */
    private var initialized = false

    /**
     * Answers from the flag alone, without asking the SDK.
     */
    override suspend fun isInitialized(params: Map<String, Any>, applicationContext: Context) = initialized.success()

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        this.applicationContext = applicationContext
        val appId = params["app_id"] as? String
        val appKey = params["app_key"] as? String
        // Both keys must be non-blank strings; a non-String value counts as missing and fails as
        // Initialization before any SDK call.
        if (appId.isNullOrBlank() || appKey.isNullOrBlank()) return AdapterLoadError.Initialization.error()
        // Consent goes in before init so the SDK starts with it; this call also stores acVendorId
        // if none is kept yet.
        updateConsent(applicationContext, Consent.createFrom(params))
        val sdk = MBridgeSDKFactory.getMBridgeSDK()
        // The result is whichever listener callback resumes the continuation: Unit on success, or
        // RequestFailed carrying the SDK's message on failure.
        return wrapCallback { continuation ->
            sdk.init(sdk.getMBConfigurationMap(appId, appKey), applicationContext, object : SDKInitStatusListener {
                override fun onInitSuccess() {
                    initialized = true
                    continuation.resume(Unit.success())
                }

                override fun onInitFail(errorMessage: String?) {
                    XMediatorLogger.error(Category.mintegral) { "init failed: $errorMessage" }
                    continuation.resume(AdapterLoadError.RequestFailed(reason = errorMessage).error())
                }
            })
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> = MintegralLoadParams.createFrom(params).map {
        // Consent is refreshed on every adapter creation, so a changed AC consent reaches the SDK
        // before each adapter is built.
        updateConsent(application, it.consent)
        // A non-null bidToken picks the bidder handler; load params without a bid token get
        // InterstitialMediationCustomAdapter.
        MintegralInterstitialAdapter(it, activity, if (it.bidToken != null) InterstitialBidderCustomAdapter() else InterstitialMediationCustomAdapter())
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> = MintegralLoadParams.createFrom(params).map {
        updateConsent(application, it.consent)
        // Same choice as for interstitials: the bidder handler with a bid token, the waterfall one
        // without.
        MintegralRewardedAdapter(it, activity, if (it.bidToken != null) RewardedBidderCustomAdapter() else RewardedMediationCustomAdapter())
    }

    /**
     * Banners are refused both here and for server bidding below.
     */
    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> = AdapterLoadError.UnsupportedType.error()

    override fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> = AdapterLoadError.UnsupportedType.error()

    /**
     * Video and interstitial bidding return the same object, so both send the same buyer uid.
     */
    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> = serverBidderAdapter.success()

    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> = serverBidderAdapter.success()

    /** The SDK's buyer uid as "buyer_uid"; none before init. */
    private val serverBidderAdapter = object : ServerBidderAdapter {
        override suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse> {
            // Before any initialize the context is null, so the token is null and the request
            // fails as Initialization; a blank uid fails the same way.
            val token = applicationContext?.let { BidManager.getBuyerUid(it) }
            return if (token.isNullOrBlank()) AdapterLoadError.Initialization.error()
            else ServerBidderAdapterResponse(mapOf("buyer_uid" to token)).success()
        }
    }

    /** GDPR from ConsentUtils for the vendor id, do-not-sell as do-not-track, child-directed as COPPA; unknown values are not set. */
    private fun updateConsent(context: Context, consent: Consent) {
        val sdk = MBridgeSDKFactory.getMBridgeSDK()
        // GDPR is set only when a vendor id is stored and ConsentUtils gives a definite answer:
        // true becomes 1 and false becomes 0.
        Consent.acVendorId?.let { ConsentUtils.hasAcConsent(it) }?.let { sdk.setConsentStatus(context, if (it) 1 else 0) }
        consent.doNotSell?.let { sdk.setDoNotTrackStatus(it) }
        // Null flags are skipped, leaving whatever the SDK already held.
        consent.isChildDirected?.let { sdk.setCoppaStatus(context, it) }
    }
}
