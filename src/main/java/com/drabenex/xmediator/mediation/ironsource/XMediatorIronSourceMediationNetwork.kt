/*
 * Connects the mediation core to IronSource: it initializes the SDK through IronSourceInitializer,
 * builds interstitial, rewarded and banner adapters from string load params, and supplies bidding
 * tokens for server-side auctions. Each format picks a bidding adapter when the params carry a
 * payload and a demand-only adapter otherwise. Consent and privacy flags are pushed to the SDK
 * before initialization and again, in part, on every adapter creation.
 */
package com.drabenex.xmediator.mediation.ironsource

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
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.bidding.IronSourceBannerBiddingAdapter
import com.drabenex.xmediator.mediation.ironsource.bidding.IronSourceInterstitialBiddingAdapter
import com.drabenex.xmediator.mediation.ironsource.bidding.IronSourceRewardedBiddingAdapter
import com.drabenex.xmediator.mediation.ironsource.init.IronSourceInitializer
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.IronSource
import com.unity3d.ironsourceads.IronSourceAds
import com.weldedor.android.xmediator.core.api.ConsentUtils
import java.lang.ref.WeakReference

class XMediatorIronSourceMediationNetwork : ServerBidderNetwork, MediationNetwork {

    /**
     * Shared by isInitialized, initialize and the server bidder, which reads its lastInitParams
     * for the application context.
     */
    private val initializer = IronSourceInitializer()

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> =
        initializer.isInitialized(params, applicationContext)

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // Consent is applied before initialize so the SDK starts with the user's privacy settings;
        // do-not-sell is sent only on this path.
        setupConsentBeforeInit(Consent.createFrom(params))
        return initializer.initialize(params, applicationContext)
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // Refreshes consent on each adapter creation, but without do-not-sell.
        setupConsentAfterInit(Consent.createFrom(params))

        // A parse error from IronSourceLoadParams.createFrom is returned unchanged as this
        // method's error.
        return when (
            val result =
                IronSourceLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())
        ) {
            is Either.Error -> result.error.error()
            is Either.Success -> {
                val loadParams = result.value

                // With a bid payload present the function returns the bidding adapter from inside
                // let; only a null payload reaches the demand-only adapter below.
                loadParams.payload?.let { bid ->
                    return IronSourceInterstitialBiddingAdapter(
                        activityWeakReference,
                        loadParams.instanceId,
                        bid
                    ).success()
                }

                IronSourceInterstitialAdapter(
                    activityWeakReference = activityWeakReference,
                    loadParams = loadParams
                ).success()
            }
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        setupConsentAfterInit(Consent.createFrom(params))

        return when (
            val result =
                IronSourceLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())
        ) {
            is Either.Error -> result.error.error()
            is Either.Success -> {
                val loadParams = result.value

                // Same payload rule as for interstitials: a bid selects the bidding adapter.
                loadParams.payload?.let { bid ->
                    return IronSourceRewardedBiddingAdapter(
                        activityWeakReference,
                        loadParams.instanceId,
                        bid
                    ).success()
                }

                IronSourceRewardedAdapter(
                    activityWeakReference = activityWeakReference,
                    loadParams = loadParams
                ).success()
            }
        }
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        setupConsentAfterInit(Consent.createFrom(params))

        return when (
            val result =
                IronSourceLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())
        ) {
            is Either.Error -> result.error.error()
            is Either.Success -> {
                val loadParams = result.value

                // Both banner variants receive bannerSize; the bidding one also gets the instance
                // id and the bid.
                loadParams.payload?.let { bid ->
                    return IronSourceBannerBiddingAdapter(
                        activityWeakReference,
                        loadParams.instanceId,
                        bid,
                        bannerSize
                    ).success()
                }

                IronSourceBannerAdapter(
                    activityWeakReference = activityWeakReference,
                    loadParams = loadParams,
                    bannerSize = bannerSize
                ).success()
            }
        }
    }

    /**
     * All three formats share one factory, and each call builds a new anonymous adapter.
     */
    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return createServerBidderAdapter().success()
    }

    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return createServerBidderAdapter().success()
    }

    override fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return createServerBidderAdapter().success()
    }

    private fun createServerBidderAdapter(): ServerBidderAdapter {
        return object : ServerBidderAdapter {
            override suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse> {
                // lastInitParams is null before initialization, in which case a null context is
                // passed to the SDK.
                IronSource.getISDemandOnlyBiddingData(initializer.lastInitParams?.applicationContext)
                    .takeIf { it.isNullOrBlank().not() }
                    ?.let {
                        // The token is sent to the auction under the key "buyer_uid".
                        return ServerBidderAdapterResponse(mapOf("buyer_uid" to it)).success()
                    }
                // Reached whenever no usable bidding data came back, and reported as an
                // initialization error.
                return AdapterLoadError.Initialization.error()
            }
        }
    }

    /**
     * Order: consent from the resolver, then do-not-sell, then the child-directed flags.
     */
    private fun setupConsentBeforeInit(consent: Consent) {
        updateWithConsentResolver()
        setDoNotSell(consent.doNotSell)
        setIsChildDirected(consent.isChildDirected)
    }

    private fun setupConsentAfterInit(consent: Consent) {
        updateWithConsentResolver()
        setIsChildDirected(consent.isChildDirected)
    }

    /**
     * A null value skips the SDK call, leaving any consent set earlier in place.
     */
    private fun setHasUserConsent(hasUserConsent: Boolean?) {
        hasUserConsent?.let {
            IronSourceAds.setConsent(it)
        }
    }

    /**
     * Null skips the call; otherwise the flag is sent as the string "true" or "false".
     */
    private fun setDoNotSell(doNotSell: Boolean?) {
        doNotSell?.let {
            IronSourceAds.setMetaData("do_not_sell", if (it) "true" else "false")
        }
    }

    private fun setIsChildDirected(isChildDirected: Boolean?) {
        isChildDirected?.let {
            // One child-directed value drives two metadata keys: is_deviceid_optout always gets
            // the same value as is_child_directed.
            IronSourceAds.setMetaData("is_child_directed", if (it) "true" else "false")
            IronSourceAds.setMetaData("is_deviceid_optout", if (it) "true" else "false")
        }
    }

    private fun updateWithConsentResolver() {
        with(StringBuilder()) {
            append("Setting setHasUserConsent of vendorId:")
            // Without a vendor id no consent is sent, and the log line holds only the prefix.
            Consent.acVendorId?.let { vendorId ->
                append(" $vendorId")
                val value = ConsentUtils.hasAcConsent(vendorId)
                append(" with value: $value")
                // The result of ConsentUtils.hasAcConsent is forwarded as is; setHasUserConsent
                // drops it if it is null.
                setHasUserConsent(value)
            }
            // Logged in every case, including when no vendor id is set.
            XMediatorLogger.debug(Category.ironSource) { toString() }
        }
    }
}
