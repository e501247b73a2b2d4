/*
 * Connects the PAG SDK to the engine in two roles. As a waterfall network, it initializes from
 * app_id, reports PAGSdk's own init state and builds adapters from PangleLoadParams. As a client
 * bidder, it hands out C2S adapters per format; when one of their loaded ads comes back under its
 * request key in the params, the matching render adapter is built from it instead. Consent is read
 * straight from each call's params and pushed to PAGConfig before init and before every adapter
 * creation.
 */
package com.drabenex.xmediator.mediation.pangle

import android.app.Activity
import android.app.Application
import android.content.Context
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.map
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleBannerC2SAdapter
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleBannerC2SRender
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleInterstitialC2SAdapter
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleInterstitialC2SRender
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleRewardedC2SAdapter
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleRewardedC2SRender
import com.drabenex.xmediator.mediation.pangle.adapter.mediation.PangleBannerAdapter
import com.drabenex.xmediator.mediation.pangle.adapter.mediation.PangleInterstitialAdapter
import com.drabenex.xmediator.mediation.pangle.adapter.mediation.PangleRewardedAdapter
import com.drabenex.xmediator.mediation.pangle.entities.PangleLoadParams
import com.drabenex.xmediator.mediation.pangle.utils.pangle
import com.weldedor.android.xmediator.core.api.ConsentUtils
import java.lang.ref.WeakReference

/**
 * The Pangle network the engine loads by name: initializes the PAG SDK from its app id, passes consent
 * on, bids on the device (the bidder loads the ad, priced by its media extra info) and creates the
 * adapters: the render of the ad that won its client bid (handed back in the instance's local params),
 * else the waterfall adapter of the instance's placement.
 */
class XMediatorPangleMediationNetwork : MediationNetwork, ClientBidderNetwork {

    /**
     * Asks the SDK directly, so no init flag is kept in this class.
     */
    override suspend fun isInitialized(params: Map<String, Any>, applicationContext: Context) = PAGSdk.isInitSuccess().success()

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // A missing, non-String or blank app_id fails as Initialization before consent or init is
        // touched.
        val appId = (params["app_id"] as? String)?.takeIf { it.isNotBlank() } ?: return AdapterLoadError.Initialization.error()
        // Consent is set before PAGSdk.init so the SDK starts with it; for example, ac_vendor_id
        // "12" with consent denied sets GDPR consent 0, while an Int 12 is skipped because only
        // strings are parsed.
        updateConsent(params)
        // Resolves with whichever PAGInitCallback method the SDK calls: success gives Unit, and
        // fail gives a RequestFailed with the SDK's code and message.
        return wrapCallback { continuation ->
            PAGSdk.init(applicationContext, PAGConfig.Builder().appId(appId).build(), object : PAGSdk.PAGInitCallback {
                override fun success() = continuation.resume(Unit.success())

                override fun fail(code: Int, message: String?) {
                    XMediatorLogger.error(Category.pangle) { "init failed: $code $message" }
                    continuation.resume(AdapterLoadError.RequestFailed(code, reason = message).error())
                }
            })
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // Consent comes from these params, so an instance's own flags are set before its ad is
        // built.
        updateConsent(params)
        (params[PangleInterstitialC2SAdapter.ITT_REQUEST_KEY] as? PAGInterstitialAd)?.let { return PangleInterstitialC2SRender(it).success() }
        // Reached only when the params carry no PAGInterstitialAd under the interstitial request
        // key, for example for an instance from the waterfall rather than a won client bid.
        return PangleLoadParams.createFrom(params).map { PangleInterstitialAdapter(it) }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        updateConsent(params)
        (params[PangleRewardedC2SAdapter.REW_REQUEST_KEY] as? PAGRewardedAd)?.let { return PangleRewardedC2SRender(it).success() }
        // Same order as for interstitials: a PAGRewardedAd under the rewarded key short-circuits
        // to its render, else the placement's waterfall adapter is built.
        return PangleLoadParams.createFrom(params).map { PangleRewardedAdapter(it) }
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        updateConsent(params)
        (params[PangleBannerC2SAdapter.BAN_REQUEST_KEY] as? PAGBannerAd)?.let { return PangleBannerC2SRender(it).success() }
        // The banner size goes only to the waterfall adapter; a won bid's render uses the ad as it
        // was loaded.
        return PangleLoadParams.createFrom(params).map { PangleBannerAdapter(it, bannerSize) }
    }

    /**
     * The interstitial and video bidders take only the configuration's bid slot, while the banner
     * bidder also takes its banner size.
     */
    override suspend fun createInterstitialBidderAdapter(configuration: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> =
        PangleInterstitialC2SAdapter(configuration.bidSlot).success()

    override suspend fun createVideoBidderAdapter(configuration: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> =
        PangleRewardedC2SAdapter(configuration.bidSlot).success()

    override suspend fun createBannerBidderAdapter(configuration: BannerBidderConfiguration): Either<AdapterLoadError, BidderAdapter> =
        PangleBannerC2SAdapter(configuration.bannerSize, configuration.bidSlot).success()

    /** Child-directed and do-not-sell as given, GDPR from ConsentUtils for the vendor id (1 yes, 0 no); unknown values are not set. */
    private fun updateConsent(params: Map<String, Any>) {
        (params["com_weldedor_xmediator_is_child_directed"] as? Boolean)?.let { PAGConfig.setChildDirected(if (it) 1 else 0) }
        (params["com_drabenex_xmediator_do_not_sell"] as? Boolean)?.let { PAGConfig.setDoNotSell(if (it) 1 else 0) }
        (params["ac_vendor_id"] as? String)?.toIntOrNull()?.let { ConsentUtils.hasAcConsent(it) }
            ?.let { PAGConfig.setGDPRConsent(if (it) 1 else 0) }
    }
}
