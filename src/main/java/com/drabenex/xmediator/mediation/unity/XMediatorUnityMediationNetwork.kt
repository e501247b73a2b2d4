/*
 * Adapts the Unity Ads SDK to the mediation layer's network and server-bidding contracts. Init
 * parameters are parsed into UnityInitParams, passed to InitAction, and on success recorded in a
 * shared SingleInit, which later isInitialized calls query. Every isInitialized call first pushes
 * consent flags into Unity MetaData. Ad-format factories parse UnityLoadParams and wrap them in
 * format adapters. Bidder factories build a token provider for a Unity AdFormat.
 */
package com.drabenex.xmediator.mediation.unity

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
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.unity.utils.BidderTokenProvider
import com.drabenex.xmediator.mediation.unity.utils.InitAction
import com.drabenex.xmediator.mediation.unity.utils.unity
import com.unity3d.ads.AdFormat
import com.unity3d.ads.metadata.MetaData
import com.weldedor.android.xmediator.core.api.ConsentUtils
import java.lang.ref.WeakReference

class XMediatorUnityMediationNetwork : MediationNetwork, ServerBidderNetwork {

    /**
     * Shared by isInitialized and initialize: initialize records which params succeeded, and
     * isInitialized asks it about the params given.
     */
    private val initOrchestrator = SingleInit()

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        // Consent is written before the params are parsed, so it is applied even when parsing then
        // fails.
        setupConsent(applicationContext, Consent.createFrom(params))

        // A parse failure is returned as is and SingleInit is never queried.
        return UnityInitParams.createFrom(params).flatMap {
            initOrchestrator.isInitializedFor(it)
        }
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> = UnityInitParams.createFrom(params).flatMap { initParams ->
        InitAction()
            .initialize(applicationContext, initParams)
            .map { initOrchestrator.wasInitializedWith(initParams) }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> =
        UnityLoadParams.createFrom(params as? Map<String, String> ?: emptyMap()).map {
            // Interstitial and rewarded both use UnityFullscreenAdapter; if load params fail to
            // parse, no adapter is built and the parse error is returned.
            UnityFullscreenAdapter(it)
        }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> =
        UnityLoadParams.createFrom(params as? Map<String, String> ?: emptyMap()).map {
            UnityFullscreenAdapter(it)
        }

    override suspend fun createAppOpenAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, AppOpenAdapter> =
        UnityLoadParams.createFrom(params as? Map<String, String> ?: emptyMap()).map {
            // App open reuses the fullscreen adapter and wraps it in UnityAppOpenAdapter.
            UnityAppOpenAdapter(UnityFullscreenAdapter(it))
        }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> =
        UnityLoadParams.createFrom(params as? Map<String, String> ?: emptyMap()).map {
            // Only the banner adapter gets the requested size and the activity reference.
            UnityBannerAdapter(bannerSize, it, activityWeakReference)
        }

    override fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        BidderTokenProvider().createServerBidderToken(AdFormat.BANNER).success()

    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        BidderTokenProvider().createServerBidderToken(AdFormat.REWARDED).success()

    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        BidderTokenProvider().createServerBidderToken(AdFormat.INTERSTITIAL).success()

    /**
     * MetaData is marked deprecated in the Unity SDK, so the warning is suppressed for its use
     * here.
     */
    @Suppress("DEPRECATION")
    private fun setupConsent(context: Context, consent: Consent) {
        val metadata = MetaData(context)
        updateWithConsentResolver(metadata)

        // Unity expects a consent flag, so "do not sell" is inverted
        consent.doNotSell?.let {
            // Example: with doNotSell true, privacy.consent is set to false. A null doNotSell
            // leaves the key unset.
            metadata.set("privacy.consent", !it)
            // Each flag is committed right after it is set, so a null in one flag does not keep
            // the other flag from being written.
            metadata.commit()
        }
        consent.isChildDirected?.let {
            metadata.set("user.nonbehavioral", it)
            metadata.commit()
        }
    }

    /**
     * Reads the vendor's consent through ConsentUtils and writes it under the gdpr.consent key.
     * When acVendorId is null, nothing is written, and the log holds only the opening text.
     */
    private fun updateWithConsentResolver(metadata: MetaData) {
        val message = StringBuilder()
        message.append("Setting setHasUserConsent of vendorId:")

        val acVendorIdValue: Int? = Consent.acVendorId
        acVendorIdValue?.let { acVendorId ->
            message.append(" $acVendorId")

            val hasConsent = ConsentUtils.hasAcConsent(acVendorId)
            message.append(" with value: $hasConsent")

            setHasUserConsentLegacy(hasConsent, metadata)
        }

        // The message is built lazily in the lambda and logged whether or not a vendor id was
        // present.
        XMediatorLogger.debug(Category.unity) { message.toString() }
    }

    private fun setHasUserConsentLegacy(hasUserConsent: Boolean?, metadata: MetaData) {
        // A null consent value writes nothing, so an earlier gdpr.consent value is left as it was.
        hasUserConsent?.let {
            metadata.set("gdpr.consent", it)
            metadata.commit()
        }
    }
}
