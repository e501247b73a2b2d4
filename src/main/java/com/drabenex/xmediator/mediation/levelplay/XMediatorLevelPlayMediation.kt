/*
 * Connects the LevelPlay network to the mediation core. It checks and performs initialization
 * through LevelPlayInitializer, creates one adapter per ad format, forwards user ID updates, and
 * computes adaptive banner heights. Each create method first refreshes consent, then parses the
 * raw params into LevelPlayLoadParams. It then applies the user custom properties as a LevelPlay
 * segment and only after that builds the format adapter. A parse failure is returned as an Either
 * error without configuring a segment or building an adapter.
 */
package com.drabenex.xmediator.mediation.levelplay

import android.app.Activity
import android.app.Application
import android.content.Context

import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.ConfigurableMediationNetwork
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterBannerSizeResolver
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterConfiguration
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterProperty
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.banner.LevelPlayBannerAdapter
import com.drabenex.xmediator.mediation.levelplay.interstitial.LevelPlayInterstitialAdapter
import com.drabenex.xmediator.mediation.levelplay.nativead.LevelPlayNativeAdapter
import com.drabenex.xmediator.mediation.levelplay.rewarded.LevelPlayRewardedAdapter
import com.drabenex.xmediator.mediation.levelplay.utils.LevelPlayConsentUtils
import com.unity3d.mediation.LevelPlayAdSize

import java.lang.ref.WeakReference

class XMediatorLevelPlayMediation : ConfigurableMediationNetwork, MediationNetwork, MediationAdapterBannerSizeResolver {

    /**
     * A params parse error is returned as is, so the initializer is only asked once the init
     * params are valid.
     */
    override suspend fun isInitialized(params: Map<String, Any>, applicationContext: Context): Either<AdapterLoadError, Boolean> =
        when (val initParams = LevelPlayInitParams.createFrom(params = params)) {
            is Either.Error -> initParams.error.error()
            is Either.Success -> LevelPlayInitializer.isInitialized(initParams.value)
        }

    /**
     * Parsing, activity and context handling are left entirely to LevelPlayInitializer.
     */
    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> = LevelPlayInitializer.initialize(params, activity, applicationContext)

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        // Runs before params are parsed, so consent is refreshed even when the call then fails
        // with a parse error.
        LevelPlayConsentUtils.updateConsentAfterInit()
        return when (val loadParams = LevelPlayLoadParams.createFrom(params = params)) {
            is Either.Error -> loadParams.error.error()
            is Either.Success -> {
                val getParams = loadParams.value
                // The segment is set before the adapter is constructed. Repeated calls with
                // unchanged properties do not reset it, because LevelPlaySegmentSetter skips
                // identical segment data.
                LevelPlaySegmentSetter.configure(params = getParams.userCustomProperties)
                // Besides the load params, the banner adapter also takes the requested size and
                // the application.
                LevelPlayBannerAdapter(
                    application = application,
                    bannerSize = bannerSize,
                    loadParams = getParams
                ).success()
            }
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        LevelPlayConsentUtils.updateConsentAfterInit()
        return when (val loadParams = LevelPlayLoadParams.createFrom(params = params)) {
            is Either.Error -> loadParams.error.error()
            is Either.Success -> {
                val getParams = loadParams.value
                LevelPlaySegmentSetter.configure(params = getParams.userCustomProperties)
                // Interstitial and rewarded adapters need only the parsed load params.
                LevelPlayInterstitialAdapter(loadParams = getParams).success()
            }
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        LevelPlayConsentUtils.updateConsentAfterInit()
        return when (val loadParams = LevelPlayLoadParams.createFrom(params = params)) {
            is Either.Error -> loadParams.error.error()
            is Either.Success -> {
                val getParams = loadParams.value
                LevelPlaySegmentSetter.configure(params = getParams.userCustomProperties)
                LevelPlayRewardedAdapter(loadParams = getParams).success()
            }
        }
    }

    override suspend fun createNativeAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, NativeAdapter> {
        LevelPlayConsentUtils.updateConsentAfterInit()
        return when (val loadParams = LevelPlayLoadParams.createFrom(params = params)) {
            is Either.Error -> loadParams.error.error()
            is Either.Success -> {
                val getParams = loadParams.value
                LevelPlaySegmentSetter.configure(params = getParams.userCustomProperties)
                // The native adapter gets the application as its context.
                LevelPlayNativeAdapter(context = application, loadParams = getParams).success()
            }
        }
    }

    /**
     * Forwards an updated, non-empty user ID from the mediation configuration to [LevelPlayInitializer].
     * Other configuration properties are ignored.
     */
    override fun update(configuration: MediationAdapterConfiguration) {
        // A property that is not Updated, or whose value is null or empty, is ignored. The as?
        // cast gives null for a non-Updated property, so the isNullOrEmpty check covers both
        // cases.
        configuration.userId.let { userId ->
            val value = (userId as? MediationAdapterProperty.Updated<String?>)?.value
            if (userId is MediationAdapterProperty.Updated && !value.isNullOrEmpty()) {
                LevelPlayInitializer.updateUserId(value)
            }
        }
    }

    /**
     * Returns MediationNetwork's default implementation, named explicitly through
     * super<MediationNetwork>, instead of building a LevelPlay app open adapter.
     */
    override suspend fun createAppOpenAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, AppOpenAdapter> =
        super<MediationNetwork>.createAppOpenAdapter(
            params,
            application,
            activityWeakReference
        )

    override fun calculateAdaptiveHeight(
        context: Context,
        screenWidthDp: Int,
        maxWidthDp: Int?
    ): Int? {
        // With a max width, the adaptive size is computed for that width. Without one, the
        // single-argument overload is used. screenWidthDp is only logged.
        val height = if (maxWidthDp != null) {
            val adSize = LevelPlayAdSize.createAdaptiveAdSize(context, maxWidthDp)
            // The height is null when LevelPlay returns no adaptive size.
            adSize?.height
        } else {
            val adSize = LevelPlayAdSize.createAdaptiveAdSize(context)
            adSize?.height
        }
        (XMediatorLogger::info withTag Category.levelPlay) {
            "calculateAdaptiveHeight: maxWidthDp=$maxWidthDp, screenWidthDp=$screenWidthDp, height=$height"
        }
        return height
    }
}
