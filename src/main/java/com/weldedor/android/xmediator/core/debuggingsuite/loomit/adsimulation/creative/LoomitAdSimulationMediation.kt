/*
 * Simulates a mediation network for debugging. `initialize` parses the init params, can be told to
 * fail, waits a configured time and then marks the network ready. Each create method parses the
 * load params and wraps them in a simulated adapter for one ad format. Parse errors from
 * `AdSimulationInitParams` or `AdSimulationLoadParams` are returned unchanged as the error side of
 * `Either`. The only shared state is the `initialized` flag, which `initialize` sets and
 * `isInitialized` reads; the create methods never check it.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.fullscreen.AdSimulationAppOpenAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.fullscreen.AdSimulationFullscreenAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.inline.AdSimulationBannerAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.inline.AdSimulationNativeAdapter
import java.lang.ref.WeakReference
import kotlinx.coroutines.delay
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class LoomitAdSimulationMediation : MediationNetwork {
    /**
     * Starts false and only ever becomes true, so a later failed or unparsable `initialize` leaves
     * an earlier true in place.
     */
    private var initialized = false

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> {
        // A parse error returns before any delay, so initialization fails at once and the flag is
        // left unchanged.
        val initParams = when (val result = AdSimulationInitParams.createFrom(params)) {
            is Either.Error -> return result.error.error()
            is Either.Success -> result.value
        }

        // When `initFailed` is set, an `Initialization` error is returned without waiting for
        // `initTime`.
        if (initParams.initFailed) {
            return AdapterLoadError.Initialization.error()
        } else {
            // `initTime` is read as milliseconds, so 1500 suspends for 1.5 seconds. If the calling
            // coroutine is cancelled during this delay, `delay` throws and the flag stays false.
            delay(initParams.initTime.toDuration(DurationUnit.MILLISECONDS))
            initialized = true

            return Unit.success()
        }
    }

    /**
     * Reports only the flag: `params` and `applicationContext` are ignored, and the result is
     * never an error.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context,
    ): Either<AdapterLoadError, Boolean> = initialized.success()

    /**
     * Interstitial and rewarded share `AdSimulationFullscreenAdapter` and differ only in the
     * `AdType` they pass. The activity reference goes unused in every create method here.
     */
    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, InterstitialAdapter> =
        when (val result = AdSimulationLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> result.error.error()
            is Either.Success -> AdSimulationFullscreenAdapter(
                loadParams = result.value,
                applicationContext = application,
                adType = AdType.INTERSTITIAL,
            ).success()
        }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, RewardedAdapter> =
        when (val result = AdSimulationLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> result.error.error()
            is Either.Success -> AdSimulationFullscreenAdapter(
                loadParams = result.value,
                applicationContext = application,
                adType = AdType.REWARDED,
            ).success()
        }

    /**
     * The requested `bannerSize` is handed to the adapter unchanged.
     */
    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, BannerAdapter> =
        when (val result = AdSimulationLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> result.error.error()
            is Either.Success -> AdSimulationBannerAdapter(
                loadParams = result.value,
                applicationContext = application,
                bannerSize = bannerSize,
            ).success()
        }

    /**
     * The native adapter receives no `AdType`, unlike the fullscreen and app-open adapters.
     */
    override suspend fun createNativeAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, NativeAdapter> =
        when (val result = AdSimulationLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> result.error.error()
            is Either.Success -> AdSimulationNativeAdapter(
                loadParams = result.value,
                application = application,
            ).success()
        }

    /**
     * App open uses its own adapter class, tagged with `AdType.APP_OPEN`.
     */
    override suspend fun createAppOpenAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, AppOpenAdapter> =
        when (val result = AdSimulationLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> result.error.error()
            is Either.Success -> AdSimulationAppOpenAdapter(
                loadParams = result.value,
                application = application,
                adType = AdType.APP_OPEN,
            ).success()
        }
}
