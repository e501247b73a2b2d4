/*
 * Wraps one ad network so the engine can initialize it through a single shared job and create its
 * banner, app-open, rewarded, interstitial and native adapters. Every path reads a consent
 * snapshot from consentSource, copies the caller's params into a new mutable map and overlays
 * consent keys before calling the network. initialize shares initJob and initResult across
 * callers: a Mutex guards launching the job, and each caller joins it and then reads the stored
 * result. The adapter loaders keep no state and do not call initialize. Each loader returns
 * UnsupportedType when the network is not a MediationNetwork.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application

import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.XMediatorToggles

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** A network's facade for the engine: initializes it once and creates its adapters with consent params. */
internal class AppAdQualityInitializer constructor(
    internal val network: InitializableNetwork,
    private val contextProvider: DispatcherProvider,
    private val settings: CacheRepository?,
    private val consentSource: ConsentSnapshotProvider,
    private val analytics: Clock,
    private val userPropertiesProvider: UserPropertiesHolder,
) {
    /**
     * Guards the check and launch of initJob, so callers that arrive together share one job
     * instead of each launching their own.
     */
    private val initLock = Mutex()
    /**
     * The running or finished initialization. It is relaunched only when it was never set or is no
     * longer active, and a completed job counts as no longer active.
     */
    private lateinit var initJob: Job
    /**
     * Written inside initJob and read after join. Once it holds an error, initialize returns that
     * error before it touches the lock.
     */
    private lateinit var initResult: Either<AdapterLoadError, Unit>

    /**
     * Returns success at once when the network reports itself initialized, and an error when that
     * check fails. Otherwise it reuses a stored failure, or starts or joins the shared job.
     * Example: two callers arrive while no job exists. The first launches the job under the lock,
     * the second finds initJob active, and both join and return the same initResult.
     */
    suspend fun initialize(
        setting: AdQualitySetting,
        activityProvider: Application,
        currentActivityRef: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> {
        // Built here only for the readiness check. The job builds its own map, so the consent
        // snapshot and user properties are read a second time.
        val properties = buildUserProperties(setting)
        val initialized = network.isInitialized(properties, activityProvider)
        when (initialized) {
            is Either.Error -> return initialized.error.error()

            is Either.Success -> {
                // A false value falls out of the when and continues to the stored-result check.
                if (initialized.value) {
                    return Unit.success()
                }
            }
        }

        // A failed earlier initialization is reported again without retrying
        if (::initResult.isInitialized) {
            // Copied into a local so the is check can narrow its type, which the var property
            // would not allow.
            val previousInitResult = initResult
            if (previousInitResult is Either.Error)
                return previousInitResult
        }

        initLock.withLock {
            // The isInitialized check must come first, since reading isActive on an unset lateinit
            // initJob would throw.
            if (!::initJob.isInitialized || !initJob.isActive) {
                // Launched in a fresh CoroutineScope on the provider's dispatcher rather than in
                // the caller's scope.
                initJob = CoroutineScope(contextProvider.dispatcher.value).launch {
                    initResult = network.initialize(buildUserProperties(setting), activityProvider, currentActivityRef)
                }
            }
        }

        // Callers wait here outside the lock, so a long initialization does not hold the Mutex
        // while others queue.
        initJob.join()

        return initResult
    }

    /**
     * Builds a new map from setting.params, so the writes below never change the setting's own
     * map.
     */
    private suspend fun buildUserProperties(setting: AdQualitySetting): MutableMap<String, Any> {
        val userParams = setting.params
        val snapshot = consentSource.buildSnapshotSuspend()
        val userProperties = userPropertiesProvider.userProperties.get()

        val combinedParams: MutableMap<String, Any> = userParams.toMutableMap()

        // Each consent key is written only when its value is non-null, and it replaces any caller
        // value under the same key. When hasUserConsent is null, a caller-supplied entry under
        // that key survives.
        snapshot.consentInformation.hasUserConsent?.let {
            combinedParams["com_drabenex_xmediator_has_user_consent"] = it
        }
        snapshot.consentInformation.doNotSell?.let {
            combinedParams["com_drabenex_xmediator_do_not_sell"] = it
        }
        snapshot.consentInformation.isChildDirected?.let {
            combinedParams["com_weldedor_xmediator_is_child_directed"] = it
        }
        snapshot.economicArea?.let {
            // Only the economic area's value is stored, not the object.
            combinedParams["com_drabenex_xmediator_economic_area"] = it.value
        }

        // Runs after the consent keys are in the map and before custom properties and the user id
        // are added.
        MapSanitizer.enableAdapterToggles(combinedParams)

        // All custom properties go in as one entry, and only while the global toggle is on.
        if (XMediatorToggles.sendUserCustomPropertiesToAdapters) {
            combinedParams["adapter_user_custom_properties"] = userProperties.customProperties.all
        }

        // The user id is added only on this initialization path. The adapter loaders below never
        // add it.
        userProperties.userId?.let {
            combinedParams["adapter_user_id"] = it
        }

        return combinedParams
    }

    suspend fun loadBannerAdapter(
        bannerSize: BannerSize,
        adParams: Map<String, Any>,
        activityProvider: Application,
        currentActivityRef: WeakReference<Activity>,
    ): Either<AdapterLoadError, BannerAdapter> {
        // A network that can only be initialized cannot create adapters, so the loader returns
        // before it reads any consent or user data.
        val mediationNetwork = network as? MediationNetwork
            ?: return AdapterLoadError.UnsupportedType.error()

        val snapshot = consentSource.buildSnapshotSuspend()
        val userProperties = userPropertiesProvider.userProperties.get()

        // Same merge as buildUserProperties without the user id, applied to the ad-level params.
        val combinedParams: MutableMap<String, Any> = adParams.toMutableMap()

        snapshot.consentInformation.hasUserConsent?.let {
            combinedParams["com_drabenex_xmediator_has_user_consent"] = it
        }
        snapshot.consentInformation.doNotSell?.let {
            combinedParams["com_drabenex_xmediator_do_not_sell"] = it
        }
        snapshot.consentInformation.isChildDirected?.let {
            combinedParams["com_weldedor_xmediator_is_child_directed"] = it
        }
        snapshot.economicArea?.let {
            combinedParams["com_drabenex_xmediator_economic_area"] = it.value
        }

        MapSanitizer.enableAdapterToggles(combinedParams)

        if (XMediatorToggles.sendUserCustomPropertiesToAdapters) {
            combinedParams["adapter_user_custom_properties"] = userProperties.customProperties.all
        }

        // Banner is the only adapter type that also receives a size.
        return mediationNetwork.createBannerAdapter(bannerSize, combinedParams, activityProvider, currentActivityRef)
    }

    suspend fun loadAppOpenAdapter(
        adParams: Map<String, Any>,
        activityProvider: Application,
        currentActivityRef: WeakReference<Activity>,
    ): Either<AdapterLoadError, AppOpenAdapter> {
        val mediationNetwork = network as? MediationNetwork
            ?: return AdapterLoadError.UnsupportedType.error()

        // This loader reads no user properties, so neither custom properties nor a user id reach
        // app-open adapters.
        val snapshot = consentSource.buildSnapshotSuspend()
        val combinedParams: MutableMap<String, Any> = adParams.toMutableMap()
        // Snapshot fields are routed through ConsentConfiguration and back out, using the same
        // keys and null rules as the other loaders.
        val consentConfiguration = ConsentConfiguration(
            snapshot.consentInformation.hasUserConsent,
            snapshot.consentInformation.doNotSell,
            snapshot.economicArea,
            snapshot.consentInformation.isChildDirected,
        )
        val consentParams = LinkedHashMap<String, Any>()
        consentConfiguration.hasUserConsent?.let {
            consentParams["com_drabenex_xmediator_has_user_consent"] = it
        }
        consentConfiguration.doNotSell?.let {
            consentParams["com_drabenex_xmediator_do_not_sell"] = it
        }
        consentConfiguration.isChildDirected?.let {
            consentParams["com_weldedor_xmediator_is_child_directed"] = it
        }
        consentConfiguration.economicArea?.let {
            consentParams["com_drabenex_xmediator_economic_area"] = it.value
        }
        // putAll lets consent entries overwrite caller params with the same key, just as the
        // direct writes do in the other loaders.
        combinedParams.putAll(consentParams)
        // Every adapter toggle is passed on as enabled
        val finalParams = combinedParams.toMutableMap().apply {
            putAll(
                XMediatorToggles.all
                    .filter { it.startsWith("adapter_") }
                    .associate { toggle -> toggle to true },
            )
        }

        return mediationNetwork.createAppOpenAdapter(finalParams, activityProvider, currentActivityRef)
    }

    suspend fun loadRewardedAdapter(
        adParams: Map<String, Any>,
        activityProvider: Application,
        currentActivityRef: WeakReference<Activity>,
    ): Either<AdapterLoadError, RewardedAdapter> {
        // Same early return as the other loaders when the network cannot create adapters.
        val mediationNetwork = network as? MediationNetwork
            ?: return AdapterLoadError.UnsupportedType.error()

        val snapshot = consentSource.buildSnapshotSuspend()
        val userProperties = userPropertiesProvider.userProperties.get()

        val combinedParams: MutableMap<String, Any> = adParams.toMutableMap()

        snapshot.consentInformation.hasUserConsent?.let {
            combinedParams["com_drabenex_xmediator_has_user_consent"] = it
        }
        snapshot.consentInformation.doNotSell?.let {
            combinedParams["com_drabenex_xmediator_do_not_sell"] = it
        }
        snapshot.consentInformation.isChildDirected?.let {
            combinedParams["com_weldedor_xmediator_is_child_directed"] = it
        }
        snapshot.economicArea?.let {
            combinedParams["com_drabenex_xmediator_economic_area"] = it.value
        }

        // Consent keys are already merged when the toggles run, matching the order in the banner
        // and initialization paths.
        MapSanitizer.enableAdapterToggles(combinedParams)

        if (XMediatorToggles.sendUserCustomPropertiesToAdapters) {
            combinedParams["adapter_user_custom_properties"] = userProperties.customProperties.all
        }

        // The network receives the merged map and the same application and weak activity reference
        // the caller passed.
        return mediationNetwork.createRewardedAdapter(combinedParams, activityProvider, currentActivityRef)
    }

    suspend fun loadInterstitialAdapter(
        adParams: Map<String, Any>,
        activityProvider: Application,
        currentActivityRef: WeakReference<Activity>,
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // Returns UnsupportedType without reading the snapshot when the network cannot create
        // adapters.
        val mediationNetwork = network as? MediationNetwork
            ?: return AdapterLoadError.UnsupportedType.error()

        val snapshot = consentSource.buildSnapshotSuspend()
        val userProperties = userPropertiesProvider.userProperties.get()

        val combinedParams: MutableMap<String, Any> = adParams.toMutableMap()

        snapshot.consentInformation.hasUserConsent?.let {
            combinedParams["com_drabenex_xmediator_has_user_consent"] = it
        }
        snapshot.consentInformation.doNotSell?.let {
            combinedParams["com_drabenex_xmediator_do_not_sell"] = it
        }
        snapshot.consentInformation.isChildDirected?.let {
            combinedParams["com_weldedor_xmediator_is_child_directed"] = it
        }
        snapshot.economicArea?.let {
            combinedParams["com_drabenex_xmediator_economic_area"] = it.value
        }

        // Same placement as in the other loaders: after consent, before custom properties.
        MapSanitizer.enableAdapterToggles(combinedParams)

        if (XMediatorToggles.sendUserCustomPropertiesToAdapters) {
            combinedParams["adapter_user_custom_properties"] = userProperties.customProperties.all
        }

        return mediationNetwork.createInterstitialAdapter(combinedParams, activityProvider, currentActivityRef)
    }

    suspend fun loadNativeAdapter(
        adParams: Map<String, Any>,
        activityProvider: Application,
        currentActivityRef: WeakReference<Activity>,
    ): Either<AdapterLoadError, NativeAdapter> {
        // Native adapters follow the same cast-then-merge sequence as rewarded and interstitial.
        val mediationNetwork = network as? MediationNetwork
            ?: return AdapterLoadError.UnsupportedType.error()

        val snapshot = consentSource.buildSnapshotSuspend()
        val userProperties = userPropertiesProvider.userProperties.get()

        val combinedParams: MutableMap<String, Any> = adParams.toMutableMap()

        snapshot.consentInformation.hasUserConsent?.let {
            combinedParams["com_drabenex_xmediator_has_user_consent"] = it
        }
        snapshot.consentInformation.doNotSell?.let {
            combinedParams["com_drabenex_xmediator_do_not_sell"] = it
        }
        snapshot.consentInformation.isChildDirected?.let {
            combinedParams["com_weldedor_xmediator_is_child_directed"] = it
        }
        snapshot.economicArea?.let {
            combinedParams["com_drabenex_xmediator_economic_area"] = it.value
        }

        MapSanitizer.enableAdapterToggles(combinedParams)

        // Reads the global toggle on every load, so a change to it affects the next adapter built.
        if (XMediatorToggles.sendUserCustomPropertiesToAdapters) {
            combinedParams["adapter_user_custom_properties"] = userProperties.customProperties.all
        }

        return mediationNetwork.createNativeAdapter(combinedParams, activityProvider, currentActivityRef)
    }
}
