/*
 * Starts the mediation SDK from an activity, app key and InitSettings, through one of two paths
 * picked once per instance by a toggle. The direct path guards against re-entry and key changes
 * itself, while the single-flight path leaves that to a MediationInitCoordinator and reports
 * through it. Both fill the ServiceLocator globals, then either build components and run a
 * background setup chain on the first run or only rerun mediation later, ending in startMediation.
 * InitResultHolder is the shared state: accepted key, loading and ready flags, and stored results.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import android.content.Context

import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitResult.Error
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.infrastructure.room.XMediatorDatabase
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.domain.context.DefaultActivityProvider
import com.weldedor.android.xmediator.core.domain.context.ToggleableActivityProvider
import com.weldedor.android.xmediator.core.domain.context.TopActivitiesLifecycleCallbacks
import com.weldedor.android.xmediator.core.domain.context.TopActivityProvider

import java.lang.ref.WeakReference
import kotlin.Lazy

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class MediationInitializer(dispatcherProvider: DispatcherProvider) : InitializerContract {

    /**
     * errorMessage holds the accepted app key, isLoading and isReady are atomic flags taken with
     * getAndSet, and successState and mediationResult are what a repeat call with the same key is
     * answered from.
     */
    val state: InitResultHolder
    private val singleFlight: MediationInitCoordinator
    /**
     * Read on the first start call and fixed after that, so a later toggle change does not switch
     * an existing instance between paths.
     */
    private val singleFlightEnabled: Lazy<Boolean>

    init {
        state = InitResultHolder()
        singleFlight = MediationInitCoordinator(dispatcherProvider)
        singleFlightEnabled = lazy { isSingleFlightEnabled() }
    }

    /**
     * Only the direct path applies the initialized flag and the stored-key check; on the
     * single-flight path the coordinator decides what runs.
     */
    override fun start(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings,
        onComplete: (InitResult) -> Unit,
        onMediationResult: (MediationResult) -> Unit,
    ) {
        XMediatorLogger.debug(Category.sdkInit) { preInitLogMessage() }
        if (singleFlightEnabled.value) {
            initWithSingleFlight(activity, appKey, initSettings, onComplete, onMediationResult)
        } else {
            initialize(activity, appKey, initSettings, onComplete, onMediationResult)
        }
    }

    override fun initialize(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings,
        onComplete: (InitResult) -> Unit,
        onMediationResult: (MediationResult) -> Unit,
    ) {
        // When sessionStatsLazy() returns true the call is refused before the initialized flag is
        // taken, so the flag is left untouched.
        if (ServiceLocator.sessionStatsLazy()) {
            onComplete(Error.ReInit)
            return
        }
        // Only one call at a time passes; a concurrent caller gets ReInit and leaves the flag to
        // its owner. The refusals below call onCompleteCallback, and the same callback is handed
        // to the run, so the flag is released when a result is reported through it.
        if (!ServiceLocator.initialized.compareAndSet(false, true)) {
            onComplete(Error.ReInit)
            return
        }
        // Releases the in-progress flag once the caller has been notified
        val onCompleteCallback: (InitResult) -> Unit = {
            onComplete(it)
            ServiceLocator.initialized.set(false)
        }

        // Example: after a call with key A, a call with B is warned about and refused here with
        // nothing changed, while a later call with A continues and, finding isLoading set, is
        // answered from the stored success.
        val storedApiKey = state.errorMessage
        if (storedApiKey != null && appKey != storedApiKey) {
            XMediatorLogger.warning(Category.sdkInit) { reinitFailureMessage(appKey) }
            onCompleteCallback(Error.ReInit)
            return
        }

        state.errorMessage = appKey

        // Set only once the key is accepted, so a refused call leaves the first call's values.
        ServiceLocator.application = activity.application
        ServiceLocator.appKey = appKey
        ServiceLocator.sdkVersion = initSettings.clientVersion
        // Set with the app key: the event trackers that the app key starts read it (client version, test mode).
        EventDefaults.initSettings = initSettings
        OrderedInterceptor.register(ErrorLoggingInterceptor.INSTANCE)
        // Not awaited: the install id is loaded or created on the IO dispatcher while
        // initialization carries on.
        CoroutineScope(ServiceLocator.coroutineDispatcherHolder.value.getIO()).launch {
            ServiceLocator.installIdStore.loadOrCreateId()
        }
        TopActivitiesLifecycleCallbacks.registerWith(activity)
        ServiceLocator.activityProvider = ToggleableActivityProvider(
            DefaultActivityProvider(activity),
            TopActivityProvider(),
        )

        // getAndSet marks loading and returns whether an earlier call already had; true means this
        // is a repeat call with the accepted key.
        val initState = state.isLoading.getAndSet(true)
        if (initState) {
            // Reports the stored success, then posts the stored mediation result, if any, on the
            // main dispatcher. The onMediationResult given to let is the caller's callback
            // parameter, not this local function.
            fun InitResult.Success.onMediationResult() {
                XMediatorLogger.debug(Category.sdkInit) { sameKeyMessage() }
                onCompleteCallback(this)
                CoroutineScope(Dispatchers.Main).launch {
                    state.mediationResult?.let(onMediationResult)
                }
            }

            val result = state.successState?.result

            // No stored success means the earlier run is still in progress or failed; this caller
            // is refused with ReInit, which also releases the in-progress flag.
            if (result != null) {
                result.onMediationResult()
                return
            } else {
                logConcurrentInitWarning()
                onCompleteCallback(Error.ReInit)
                return
            }
        }

        // False only for the first call to get here, which builds all components; after that,
        // retryInit reruns mediation on the components already built.
        val readyState = state.isReady.getAndSet(true)
        if (readyState) {
            retryInit(activity, initSettings, appKey, onCompleteCallback, onMediationResult)
        } else {
            initializeComponents(activity, initSettings, appKey, onCompleteCallback, onMediationResult)
        }
    }

    private fun isSingleFlightEnabled(): Boolean = XMediatorToggles.isSingleFlightInitializationEnabled

    /**
     * The setup block goes to the coordinator with the caller's callbacks, and the coordinator
     * alone decides whether setupInit runs for this call.
     */
    private fun initWithSingleFlight(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings,
        onComplete: (InitResult) -> Unit,
        onMediationResult: (MediationResult) -> Unit,
    ) {
        singleFlight.requestInit(
            key = appKey,
            onInitResult = onComplete,
            onMediationResult = onMediationResult,
        ) {
            setupInit(activity, appKey, initSettings)
        }
    }

    /**
     * Same global setup as initialize but with no initialized flag or key check; it resets the run
     * state (key, loading on, no stored success) and reports to the coordinator's completeInit and
     * completeMediation instead of the caller.
     */
    private fun setupInit(activity: Activity, appKey: String, initSettings: InitSettings) {
        ServiceLocator.application = activity.application
        ServiceLocator.appKey = appKey
        ServiceLocator.sdkVersion = initSettings.clientVersion
        EventDefaults.initSettings = initSettings
        OrderedInterceptor.register(ErrorLoggingInterceptor.INSTANCE)
        CoroutineScope(ServiceLocator.coroutineDispatcherHolder.value.getIO()).launch {
            ServiceLocator.installIdStore.loadOrCreateId()
        }
        TopActivitiesLifecycleCallbacks.registerWith(activity)
        ServiceLocator.activityProvider = ToggleableActivityProvider(
            DefaultActivityProvider(activity),
            TopActivityProvider(),
        )

        // Clear previous state and mark as loading
        state.errorMessage = appKey
        state.isLoading.set(true)
        state.successState = null

        val readyState = state.isReady.getAndSet(true)
        if (readyState) {
            retryInit(activity, initSettings, appKey, singleFlight::completeInit, singleFlight::completeMediation)
        } else {
            initializeComponents(activity, initSettings, appKey, singleFlight::completeInit, singleFlight::completeMediation)
        }
    }

    /**
     * Skips component building and the settings fetch; only startMediation runs again, on the IO
     * dispatcher, so the result arrives after this method returns.
     */
    private fun retryInit(
        activity: Activity,
        initSettings: InitSettings,
        apiKey: String,
        onComplete: (InitResult) -> Unit,
        onMediationResult: (MediationResult) -> Unit,
    ) {
        XMediatorLogger.info(Category.sdkInit) {
            retryInitMessage(
                apiKey,
                initSettings,
            )
        }
        CoroutineScope(Dispatchers.IO).launch {
            startMediation(activity, initSettings, onComplete, onMediationResult)
        }
    }

    /**
     * Test-mode override and memory monitor need the developer-settings toggle; ad simulation is
     * set up on every call.
     */
    private suspend fun runDeveloperSettingsInit(activity: Activity) {
        if (XMediatorToggles.debuggingSuiteDeveloperSettings) {
            DeveloperSettingsHelper.initOverrideTestMode(
                dataStore = XMediatorDataStores.getXMediatorDataStore(activity),
            )
            DeveloperSettingsHelper.initMemoryMonitor(
                dataStore = XMediatorDataStores.getXMediatorDataStore(activity),
            )
        }
        DeveloperSettingsHelper.initAdSimulation(
            dataStore = XMediatorDataStores.getXMediatorDataStore(activity),
        )
    }

    /**
     * Two stages: synchronous wiring on the calling thread, then one IO coroutine that calls the
     * setup steps in a fixed order and ends in startMediation.
     */
    private fun initializeComponents(
        activity: Activity,
        initSettings: InitSettings,
        apiKey: String,
        onComplete: (InitResult) -> Unit,
        onMediationResult: (MediationResult) -> Unit,
    ) {
        val application: Context = activity.application
        if (XMediatorToggles.devicePropertiesEnabled) {
            ServiceLocator.bannerRepository.value.let { cacheRepository ->
                cacheRepository.cacheConfigProvider = CacheConfigProvider(
                    XMediatorDatabase.get(application),
                    cacheRepository.deviceRepository,
                    DispatcherProvider().getIO(),
                    TimeWindows.fourDaysAgoToMillis,
                )
            }
        }

        if (XMediatorToggles.adapterVersionsEnabled) {
            ServiceLocator.adapterVersionManager.loadVersions(application.applicationContext)
        }

        initSettings.userProperties?.let {
            ServiceLocator.userPropertiesService.update(it)
        }

        // Built before the background steps that call its execute and executeLambda, from the test
        // and verbose flags, app details, device info and user properties set just above.
        ServiceLocator.jsonSerializer = SettingsFetchCoordinator(
            SessionStateBuilder(
                initSettings.test,
                initSettings.verbose,
                ServiceLocator.appDetails(initSettings.clientVersion),
                ServiceLocator.deviceInfoFetcher.value,
                ServiceLocator.userPropertiesService,
            ),
            SettingsFetcher(ServiceLocator.settingsApi, ServiceLocator.userContextResolver),
            ServiceLocator.debugRetrofitLazy.value,
            ServiceLocator.waterfallCache,
            ServiceLocator.pluginInitializer,
            activity.application,
        )

        // Steps run one after another on this coroutine: developer settings, advertising id,
        // device settings, the settings fetch, session stats and consent, then mediation.
        CoroutineScope(Dispatchers.IO).launch {
            runDeveloperSettingsInit(activity)
            fetchAdvertisingId(activity)
            ServiceLocator.initializeDeviceSettings(activity.application)
            // The settings bring the toggles (app_disabled among them) that startMediation reads.
            ServiceLocator.jsonSerializer.execute()
            ServiceLocator.jsonSerializer.executeLambda()
            // With the settings' segmentation configuration stored, sessions go into the session stats (unless disabled).
            if (XMediatorToggles.isSegmentationSessionStatsEnabled) ServiceLocator.getOrResolveAdLoader().start()
            // With the CMP on and the host's opt-in, the CMP automation gathers consent before
            // mediation starts, so the init request carries its result.
            val consentInformation = initSettings.consentInformation
            if (XMediatorToggles.isCMPEnabled && consentInformation != null && consentInformation.isCMPAutomationEnabled) {
                ServiceLocator.cmpAutomation.value.runGatherConsent(WeakReference(activity), activity.application, consentInformation)
            }
            startMediation(
                activity,
                initSettings,
                onComplete,
                onMediationResult,
            )
        }
    }

    /**
     * Not a suspend function: it checks the disabled toggle, then launches the run in the use
     * case's own scope and returns.
     */
    private fun startMediation(
        activity: Activity,
        initSettings: InitSettings,
        onComplete: (InitResult) -> Unit,
        onMediationResult: (MediationResult) -> Unit,
    ) {
        // The AppDisabled error is recorded with no fallback and reported through onComplete only;
        // onMediationResult is never called on this path.
        if (XMediatorToggles.isAppDisabled) {
            XMediatorLogger.debug(Category.sdkInit) { appDisabledMessage() }
            state.handleInitResult(
                Error.AppDisabled,
                FallbackStrategy.NONE,
            )
            onComplete(Error.AppDisabled)
            return
        }

        // resolve is called twice on the same settings; the pair's first value is test mode, the
        // second verbose.
        val mediationInitUseCase = ServiceLocator.configRepository(
            context = activity,
            testMode = TestModeResolver.resolve(initSettings).first,
            testVerbose = TestModeResolver.resolve(initSettings).second,
        )

        fun configError(initResult: InitResult, fallbackStrategy: FallbackStrategy) {
            state.handleInitResult(
                initResult,
                fallbackStrategy,
            )

            onComplete(initResult)
        }

        // Stored so a later same-key call can replay it, then passed to the caller.
        fun mediationError(mediationResult: MediationResult) {
            state.mediationResult = mediationResult
            onMediationResult(mediationResult)
        }

        // An Either.Error is recorded with no fallback; a success goes to InitResultCallbackLambda
        // with configError and the use case. Null mediation results are dropped, neither stored
        // nor reported.
        mediationInitUseCase.scope.launch {
            SdkInitCoroutine(
                initializer = mediationInitUseCase,
                settings = initSettings,
                callback = { result ->
                    when (result) {
                        is Either.Error -> configError(result.error, FallbackStrategy.NONE)
                        is Either.Success -> InitResultCallbackLambda(::configError, mediationInitUseCase, result)
                    }
                },
                resultCallback = { result -> result?.let(::mediationError) },
            ).run()
        }
    }

    /**
     * Fetched on the IO dispatcher and stored as the ADS_IFA setting with Priority.UNSET; since
     * this suspends until done, later steps in the chain start after the setting is written.
     */
    private suspend fun fetchAdvertisingId(activity: Activity) {
        val ifaLogger = AdvertisingIdLogger()
        val application = activity.applicationContext as Application
        val ifa = withContext(Dispatchers.IO) {
            AdvertisingIdFetcher(application, ifaLogger).getAdvertisingId()
        }
        SettingsRegistry.overrideSetting(
            NetworkInfoKey.ADS_IFA,
            ifa,
            Priority.UNSET,
        )
    }

    private companion object {
        fun preInitLogMessage() = "Called PreInitSettingsInitializer #initialize"
        fun reinitFailureMessage(apiKey: String) = "Mediation reinitialization failure, with key $apiKey"
        fun sameKeyMessage() = "Mediation Init was called again, with same key"
        fun concurrentInitMessage() = "Initialization was called again while a previous one was still in progress"
        fun appDisabledMessage() = "App disabled, skipping initialization"
        fun retryInitMessage(
            apiKey: String,
            initSettings: InitSettings,
        ) = "Retrying Init XMediator 1.178.0 | AppKey: $apiKey | AppVersion: ${ServiceLocator.appIdProvider.value} " +
            "| Client version: ${initSettings.clientVersion}"
    }

    /**
     * Used when a repeat call finds loading set but no stored success, just before that caller is
     * refused with ReInit.
     */
    private fun logConcurrentInitWarning() {
        XMediatorLogger.warning(Category.sdkInit) { concurrentInitMessage() }
    }
}
