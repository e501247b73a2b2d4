/*
 * Runs the SDK start-up against the backend: it sends the init request, copies the response's
 * settings into the shared EventDefaults object and into XMediatorToggles, pre-initializes partner
 * adapters, and starts the health check, debugging suite and ad repository. Most settings live in
 * the EventDefaults global rather than in this class, so the order of calls matters.
 * loadAdRepository stores EventDefaults.adConfig before loadRequestSettings reads it for eager
 * ads. When adapters are not yet awaited, that second step waits for onAdaptersInitialized. Error
 * tracking and crash reporting go through ServiceLocator singletons, and their background work
 * runs on this class's own scope.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import android.util.Log
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.executeRequest
import com.drabenex.xmediator.core.utils.logging.AppLifecycleLogger
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheckCollector
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckGateResolver
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckGateState
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.GestureDetector
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import java.lang.ref.WeakReference
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Accepts init requests from the API. Logic tree:
 * - Forward the API request to X3M backend
 * - Initialize the remote configuration
 * - Start shake detection for the debugging suite
 **/
internal class ConfigRepository(
    val networkConfig: SessionManager,
    val contextProvider: DispatcherProvider,
    val requestConfigHolder: ConsentSnapshotBuilder,
    val networkFetcher: AdapterRegistry,
    private val initApi: CacheInitializer,
    val application: Application,
    private val activityRef: WeakReference<Activity>,
    val clock: Clock,
    val currentTimestampProvider: SessionTimingRepository,
    val userPropertiesHolder: UserPropertiesHolder,
    val appLifecycleLogger: AppLifecycleLogger,
    private val networkConfigLoader: RemoteConfigRepository,
    val circuitBreaker: CircuitBreakerManager,
    private val waterfallCleaner: MarkerInterface2,
    private val advertisingIdProvider: AdvertisingIdProvider,
    val debugRepository: DebuggingSuiteRepository,
    val testDeviceRepository: TestDeviceRepository,
    val featureFlags: ConsentInformationRepository,
    val dataStore: SettingsStore,
    val appDetails: AppDetails,
    private val shakeDetector: GestureDetector,
    private val initFallbackWriter: ErrorReporter,
    val networkRegistry: TaskSource,
    val adQualityInitializer: AdQualityServiceInitializer,
    val extensionsInitializer: PluginInitializer,
    private val healthCheckCollector: HealthCheckCollector,
    private val healthCheckGateResolver: HealthCheckGateResolver,
    private val adConfigHolder: AdConfigHolder,
    private val impressionTracker: ConfigFactory?,
    private val bannerSizeChecker: BannerSizeChecker,
    private val settingsSink: SdkStateEmitterContract?,
    private val configStringSource: SdkStateConfigSource,
    private val configUpdater: EagerFullscreenLoader,
    private val adProviderStarter: AdProviderStarter,
    private val runtimeState: CappingCollector2,
) {

    // Built on the dispatcher that contextProvider supplies; startErrorTracking launches its
    // report cleanup and upload here, so the caller does not wait for that network work.
    val scope = CoroutineScope(contextProvider.dispatcher.value)

    /** Marks the debugging suite with the init result once the configuration is applied. */
    suspend fun setUpFromConfig(config: InitResponse) = initDebuggingSuite(config)

    /** Starts the ad repository now when adapters were already awaited, else defers it to [onAdaptersInitialized]. */
    suspend fun finishInit(config: InitResponse, adaptersAwaited: Boolean) = loadAdRepository(config, adaptersAwaited)

    // Runs the deferred half of loadAdRepository, for the case where that call returned early
    // because adLoadEnabled was false.
    suspend fun onAdaptersInitialized() = loadRequestSettings()

    /** Starts error tracking: crashes and ANRs are kept from here on, and the reports kept by earlier runs go out beside init. */
    fun startErrorTracking() {
        // Both trackers are installed synchronously before the background job is launched, so a
        // crash or ANR that occurs while old reports are still being uploaded is also recorded.
        ServiceLocator.crashTracker.installTracker()
        ServiceLocator.anrTracker.start()
        scope.launch {
            ServiceLocator.cachedErrorCleaner.cleanUp()
            ServiceLocator.nativeCrashReporter.collectCrashes().forEach {
                // Each report is sent synchronously inside the coroutine, and it is marked only
                // when sendReport returns true; a report whose send fails stays unmarked.
                if (ServiceLocator.errorHub.sendReport(it, async = false)) ServiceLocator.nativeCrashReporter.markReported(it)
            }
        }
    }

    /** Initializes the partners flagged for early init, in parallel. */
    suspend fun initializeAdapters(config: InitResponse): MediationResult = coroutineScope {
        // Runs inside coroutineScope, so this call returns only once every child coroutine the
        // partner pre-initialization starts in that scope has finished.
        PreInitializeNetworksCoroutine(config, this@ConfigRepository)(this)
    }

    suspend fun logInitSuccess() {
        Log.i("[WeldeDor]", "X3M SDK initialization success.")
        // loadOrCreateId suspends, and it may create the id the first time it is logged.
        Log.i("[WeldeDor]", "Xifa: ${advertisingIdProvider.loadOrCreateId()}")
    }

    suspend fun requestInit(request: InitializationRequest): Either<InitResult.Error, InitResponse> {
        logInitRequest(request)
        // The block's result is wrapped by executeRequest into an Either, which the when below
        // splits into the failure and success paths.
        val result = executeRequest("Init request") {
            // The user context is null when initApi has no networkMonitor or nothing is stored;
            // otherwise each stored value becomes one UserContextItemDto sent with the request.
            val userContext = initApi.networkMonitor?.loadStoredContext()?.let { context ->
                UserContextDto(context.values.map { UserContextItemDto(it.encoding, it.version, it.hash, it.data) })
            }
            InitCacheLambda(initApi, ConfigMapper2.toDomainConfig(request, userContext))()
        }
        return when (result) {
            is Either.Error -> {
                logInitError(result.error)
                Log.e("[WeldeDor]", "X3M SDK initialization failure. Message: ${result.error.message}")
                if (!XMediatorToggles.isInitFallbackWriteEnabled) {
                    initFallbackWriter.report(result.error.message, null)
                }
                // Callers always get the generic RequestFailed result, whatever the HTTP error
                // was; the error's detail only reaches the logs and the fallback report.
                InitResult.Error.RequestFailed.error()
            }
            is Either.Success -> result.value.success()
        }
    }

    private fun logInitRequest(request: InitializationRequest) {
        XMediatorLogger.debug(Category.Initialization) { "Init request: $request" }
    }

    private fun logInitError(error: HttpError) {
        XMediatorLogger.warning(Category.Initialization) { "Init failed with error: $error" }
    }

    suspend fun loadRequestSettings() {
        // The ad repository starts from EventDefaults.adSettings, before the eager ads that load
        // through it. Eager ads read EventDefaults.adConfig, so this relies on loadAdRepository
        // having set it first.
        adProviderStarter.start()
        // Reads EventDefaults.adConfig as it stands now, so a null ad config from an earlier
        // loadAdRepository leaves whatever value was stored before that.
        configUpdater.loadEagerAds(EventDefaults.adConfig)
        val configs = configStringSource.read()
        var idleInterval: Duration? = null
        var maxIterations: Int? = null
        if (configs != null) {
            // Entries are separated by "__", each one being "<key>_<value>" (int_<seconds>, max_<count>)
            val pairs = configs.split("__").filter { it.isNotEmpty() }
            for (pair in pairs) {
                // With limit 2, only the first underscore separates key from value. "max_5_x"
                // yields the value "5_x", which fails toIntOrNull and is ignored. "int" alone has
                // no value and is skipped.
                val parts = pair.split("_", limit = 2)
                if (parts.size != 2) continue
                // Unknown keys are ignored. A key that repeats overwrites the earlier value, so
                // "int_10__int_20" ends with 20 seconds.
                when (parts[0]) {
                    "int" -> {
                        // Zero, negative and non-numeric values are dropped. For example, "int_0"
                        // leaves idleInterval null instead of setting a zero duration.
                        parts[1].toLongOrNull()?.takeIf { it >= 1 }?.let {
                            idleInterval = it.toDuration(DurationUnit.SECONDS)
                        }
                    }
                    "max" -> {
                        parts[1].toIntOrNull()?.takeIf { it >= 1 }?.let {
                            maxIterations = it
                        }
                    }
                }
            }
            // Even when every entry was invalid, the emitter starts, with both fields null. The
            // settingsSink is optional, and when it is null nothing starts.
            settingsSink?.start(SdkStateEmitterConfig(idleInterval, maxIterations))
        } else {
            settingsSink?.start(SdkStateEmitterConfig())
        }
    }

    suspend fun logSelectedNetwork() {
        // Logs only when the use case returns a selected network; a null result means In-App
        // testing was not enabled with any network, so nothing is logged.
        ServiceLocator.getSelectedNetwork.value.execute()?.let {
            XMediatorLogger.info(Category.debuggingSuite) { "In-App testing enabled with network: $it" }
        }
    }

    suspend fun initDebuggingSuite(cache: InitResponse) {
        // When the toggle is off, the debugging suite is left entirely untouched: no init result
        // is recorded, and shake detection does not start.
        if (!XMediatorToggles.isDebuggerSuiteEnabled) return

        debugRepository.setInitializationResult(cache.success())
        logSelectedNetwork()

        // Shake detection needs both a registered test device and its own toggle; activityRef is
        // passed as a weak reference, so the detector does not keep the Activity alive.
        if (testDeviceRepository.isTestDevice() && XMediatorToggles.isDebuggerSuiteShakeDetectionEnabled) {
            shakeDetector.start(activityRef)
        }
    }

    suspend fun preInitNetwork(
        config: Partner,
        initStart: Long,
    ): NetworkInitResult {
        // A failure to load the adapter class becomes an error value rather than an exception, so
        // NetworkInitResult.create always receives a result for this partner.
        val creator = when (val adapter = networkFetcher.getOrLoad(config.classname)) {
            is Either.Error -> adapter.error.error()
            is Either.Success -> {
                adapter.value.initialize(config, application, activityRef)
            }
        }
        val networkInit = NetworkInitResult.create(config.name, creator)
        // Only partners whose init succeeded are marked in the mediation registry, keyed by class
        // name, so failed partners stay unmarked.
        if (networkInit is NetworkInitResult.Success) ServiceLocator.mediationRegistry.markInitialized(config.classname)

        // Elapsed time is measured from initStart, the value the caller passes in. For example,
        // initStart 1000 and now 1350 log "350 ms".
        XMediatorLogger.debug(Category.Initialization) {
            "Pre-initializing network: ${networkInit.name} -> ${clock.now() - initStart} ms"
        }

        return networkInit
    }

    suspend fun applyInitSettings(uiSettings: InitSettings, initCache: InitResponse) {
        EventDefaults.uiSettings = uiSettings
        EventDefaults.adSpaces = initCache.partners
        // A null timeout keeps the current session timeout rather than clearing it.
        initCache.maxSessionBackgroundTime?.let { networkConfig.inactiveThreshold = it }

        // Unlike the optional fields around it, this value is replaced outright on every call with
        // the three timeouts from the response.
        EventDefaults.config = InitParams(initCache.initTimeout, initCache.auctionTimeout, initCache.pacingSleepDuration)

        // When eventsConfig is null, the events settings from an earlier call are kept.
        initCache.eventsConfig?.let { EventDefaults.events = it }

        networkConfigLoader.saveConfig(initCache.remoteConfig)

        // The circuit breaker is configured only when settings are present.
        // The remote config is saved even when null.
        initCache.remoteConfig?.let { settings ->
            val circuitBreakerPlacementId =
                circuitBreaker.parseConfig(settings["circuit_breaker"])
            // When remoteConfig has no "circuit_breaker" entry, parseConfig receives null, and the
            // result is still applied.
            circuitBreaker.applyConfig(circuitBreakerPlacementId)
        }

        // The toggle is read when this line runs, so the outcome depends on whether
        // applyInitResponse has already installed this response's toggles.
        if (XMediatorToggles.isCleanWaterfallCacheEnabled) waterfallCleaner.clean()

        initCache.instanceCachingConfig?.let { EventDefaults.bannerSettings = it }

        // The viewability settings (by network, sub key and ad type) that impressions are tracked with.
        ViewabilityConfigurationService.updateConfigurations(initCache.viewabilityConfigurations)

        // The capping rules, the impressions' retention and the metrics' snapshot period.
        initCache.cappingConfiguration?.let { runtimeState.collect(it) }
    }

    fun applyInitResponse(cache: InitResponse) {
        // Once networkRegistry reports ready, toggles from any later response are ignored, so
        // toggles are not swapped after that point.
        if (networkRegistry.isReady()) return

        XMediatorToggles.setInternalToggles(cache.toggles)
        logToggles()
    }

    private fun logToggles() {
        XMediatorLogger.debug(Category.Initialization) { "Toggles: ${XMediatorToggles.all}" }
    }

    suspend fun initHealthCheck(
        uiSettings: InitSettings,
    ) {
        val app = application

        // The gate is resolved again on every call, from the application, the test-device check
        // and the test flag in the init settings, before HealthCheck is enabled or disabled.
        healthCheckGateResolver.resolve(
            app,
            testDeviceRepository.isTestDevice(),
            uiSettings.test,
        )

        if (healthCheckGateResolver.gateState.value is HealthCheckGateState.Enabled) {
            HealthCheck.enable(healthCheckCollector)
        } else {
            HealthCheck.disable()
        }

        // This is the failure path: the failure is reported after enable or disable, so it is
        // dropped whenever the gate resolved as disabled.
        HealthCheck.initFailed(SdkInterface.Simplified)
    }

    suspend fun completeHealthCheck(
        uiSettings: InitSettings,
        response: Either.Success<InitResponse>,
    ) {
        healthCheckGateResolver.resolve(
            application,
            testDeviceRepository.isTestDevice(),
            uiSettings.test,
        )

        if (healthCheckGateResolver.gateState.value is HealthCheckGateState.Enabled) {
            HealthCheck.enable(healthCheckCollector)
        } else {
            HealthCheck.disable()
        }
        // Each partner is copied into an InitPartner with its params converted to a map, for the
        // completion event.
        HealthCheck.initCompleted(SdkInterface.Simplified, response.value.partners.map { InitPartner(it.classname, it.name, it.params.toMap()) })
    }

    suspend fun loadAdRepository(
        response: InitResponse,
        adLoadEnabled: Boolean,
    ) {
        // Banner entries get a phone and a tablet variant depending on the device size
        val adConfig = bannerSizeChecker.withBannerSizes(response.adRepositoryConfig)
        adConfig?.let { repoConfig ->
            EventDefaults.adConfig = repoConfig
        }

        adConfigHolder.update(adConfig)

        adConfig?.let { impressionTracker?.initialize(it) }

        // Even when returning early, the config has already been stored, and onAdaptersInitialized
        // later relies on that stored config when it calls loadRequestSettings.
        if (!adLoadEnabled) {
            XMediatorLogger.info(Category.Initialization) { "Deferring ad repository start until early init completes" }
            return
        }

        loadRequestSettings()
    }
}
