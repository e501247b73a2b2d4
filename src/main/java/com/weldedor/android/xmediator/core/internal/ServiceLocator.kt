package com.weldedor.android.xmediator.core.internal

import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.OneShakeDetector
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDatabase
import com.drabenex.xmediator.core.utils.logging.AppLifecycleLogger
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import java.lang.ref.WeakReference
import android.content.Context
import android.app.Application
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.domain.cmp.CMPEventDispatcher
import com.drabenex.xmediator.core.domain.mediation.MediationRegistry
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.domain.context.ToggleableActivityProvider
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckGateResolver
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.report.DefaultHealthCheckReportService
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.report.HealthCheckReportService
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckRepository
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckSettingsRepository
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.service.DefaultHealthCheckService
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.service.HealthCheckService
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.repository.DataStoreHealthCheckSettingsRepository
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.repository.InMemoryHealthCheckRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayloadFactory
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository.EventViewerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.infrastructure.repository.InMemoryEventViewerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.infrastructure.HybridABTestRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.PlacementRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.infrastructure.InMemoryNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.infrastructure.InMemoryPlacementRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.PackageManagerService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.MediationRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.InMemoryImagesRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.InMemoryMediationRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.OkHttpImageDownloader
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.PackageManagerServiceDefault
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.infrastructure.DataStoreSelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.AdapterStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.MediationService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.DebuggingSuiteRepositoryDefault
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.api.DebuggingSuiteInitApi
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.CacheNetworkStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.MetaViaAdMobNetworkStatusProvider
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.ReflectionAdapterStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.ReflectionNetworkStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.TestingToolsService
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.infrastructure.DefaultTestingToolsRepository
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.infrastructure.X3MInMemoryNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.AdSimulationWaterfallRepository
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.AdRepositoryInspectorDataProviderDefault
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.presentation.AdRepositoryInspectorViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import okhttp3.JavaNetCookieJar
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import okhttp3.OkHttpClient
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.toIdString
import com.weldedor.android.xmediator.core.api.XMediatorAds
import java.util.UUID
object ServiceLocator {
    var application: Application? = null
    lateinit var appKey: String
    var sdkVersion: String? = null
    lateinit var activityProvider: ToggleableActivityProvider
    @JvmField
    val initialized = AtomicBoolean(false)

    val cookieManager: CookieManager by lazy {
        val manager = CookieManager()
        // ACCEPT_ALL stores every cookie a response sets; all clients sharing this manager see the
        // same store, which clearCookies empties.
        manager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
        manager
    }

    val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder().addInterceptor(OrderedInterceptor)
            .cookieJar(JavaNetCookieJar(cookieManager)).build()
    }

    val timeoutOkHttpClient: OkHttpClient by lazy {
        // Derived from okHttpClient, so it shares its connection pool, OrderedInterceptor and
        // cookie jar and only adds a 10 second call timeout.
        okHttpClient.newBuilder().callTimeout(10L, TimeUnit.SECONDS).build()
    }

    val waterfallOkHttpClient: OkHttpClient by lazy {
        // A missing toggle falls back to 10 seconds; a value of 0 is logged as disabled, since
        // OkHttp treats a zero call timeout as no timeout.
        val timeout = XMediatorToggles.waterfallCallTimeoutSeconds ?: 10L
        XMediatorLogger.info(Category.serviceLocator) {
            if (timeout == 0L) {
                "Waterfall call timeout is disabled"
            } else {
                "Waterfall call timeout is set to $timeout seconds"
            }
        }
        okHttpClient.newBuilder().callTimeout(timeout, TimeUnit.SECONDS).build()
    }

    val staticConfigOkHttpClient: OkHttpClient by lazy {
        // Built from a fresh builder, not okHttpClient, so static config requests carry no shared
        // interceptors, cookies or metrics listener and are cut off after 5 seconds.
        OkHttpClient.Builder().callTimeout(5L, TimeUnit.SECONDS).build()
    }

    val mediationRegistry = MediationRegistry { adapterRegistry.networkOf(it) }

    fun requireApplication(): Application {
        // Throws instead of returning null, so any lazy above that calls this fails on first
        // access when application has not been set yet, and the lazy is retried on the next
        // access.
        return application
            ?: throw IllegalStateException("Application should not be null. Make sure to call XMediator.initialize() before requesting any ads.")
    }

    fun clearCookies(): Boolean {
        // Returns true only if the store held something and was emptied.
        return cookieManager.cookieStore.removeAll()
    }

    fun isAppKeyInitialized(): Boolean {
        // Lets callers check appKey without touching the lateinit, which would throw
        // UninitializedPropertyAccessException if unset.
        return ::appKey.isInitialized
    }

    // --- dsuite ---
    // Debugging suite settings (forced AB groups, health check badge choice) in their own file.
    internal val debuggingSuiteDataStore: DataStore<Preferences> by lazy {
        PreferenceDataStoreFactory.create { requireApplication().preferencesDataStoreFile("xmediator_debugging_suite") }
    }

    internal val healthCheckRepository: HealthCheckRepository by lazy { InMemoryHealthCheckRepository() }

    internal val healthCheckGateResolver: HealthCheckGateResolver by lazy { HealthCheckGateResolver(healthCheckRepository) }

    internal val healthCheckSettingsRepository: HealthCheckSettingsRepository by lazy {
        DataStoreHealthCheckSettingsRepository(debuggingSuiteDataStore)
    }

    internal val healthCheckService: HealthCheckService by lazy {
        DefaultHealthCheckService(healthCheckRepository, healthCheckGateResolver, healthCheckSettingsRepository)
    }

    // Wall-clock time, so the report cooldown spans device sleep.
    internal val healthCheckReportService: HealthCheckReportService by lazy { DefaultHealthCheckReportService(SystemClock2()) }

    internal val abTestRepository: ABTestRepository by lazy { HybridABTestRepository(debuggingSuiteDataStore) }

    internal val abTestService: ABTestService by lazy { ABTestService(abTestRepository, DispatcherProvider()) }

    internal val mediationRepository: MediationRepository by lazy { InMemoryMediationRepository() }

    internal val networkRepository: NetworkRepository by lazy { InMemoryNetworkRepository() }

    internal val placementRepository: PlacementRepository by lazy { InMemoryPlacementRepository() }

    internal val packageManagerService: PackageManagerService by lazy { PackageManagerServiceDefault() }

    // A plain OkHttpClient on purpose: images get none of the shared interceptors (host switching among them), cookies or timeouts.
    internal val imageDownloader: OkHttpImageDownloader by lazy { OkHttpImageDownloader(OkHttpClient(), InMemoryImagesRepository) }

    /** True once the application is known, so the suite's members can be built. */
    @JvmStatic @JvmName("adContextEnvironment")
    internal fun adContextEnvironment(): Boolean = application != null

    /** The clock an AdContext times its ad opportunity with. */
    @JvmField
    internal val sessionRepository: Lazy<UptimeClock> = lazy { UptimeClock() }
    // --- initreq ---
    /** Consent the host app set, kept in the XMediator DataStore (child-directed flag). */
    internal val mediationNetworkApi: Lazy<ConsentInformationRepository> = lazy {
        ConsentInformationRepository(XMediatorDataStores.getXMediatorDataStore(requireApplication()))
    }

    /** The IAB consent strings (TCF, US privacy, GPP) a CMP keeps in the app's SharedPreferences. */
    internal val consentStateStore: Lazy<XMediatorStateStore> = lazy { XMediatorStateStore(requireApplication()) }

    /** Consent sent with init and ad requests: the host app's consent plus the CMP's strings. */
    internal val consentSnapshotProvider: Lazy<ConsentSnapshotProvider> = lazy {
        ConsentSnapshotProvider(mediationNetworkApi.value, consentStateStore.value)
    }

    /** Device profile sent with requests, from SettingsRegistry's active property providers. */
    internal val deviceInfoFetcher: Lazy<ConsentFetcherImpl> = lazy {
        ConsentFetcherImpl(
            InstallIdStore(XMediatorDataStores.getXMediatorDataStore(requireApplication())),
            ChildDirectedFilter(mediationNetworkApi.value),
        )
    }

    /** App key, package, app version, SDK and adapter versions sent at init; [clientVersion] is InitSettings'. */
    internal fun appDetails(clientVersion: String?): AppDetails {
        val app = requireApplication()
        val appVersion = try {
            app.packageManager.getPackageInfo(app.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
        val adapterVersions = AdapterVersionReader().apply { loadVersions(app) }.getVersions()
        val details = AppDetails(
            appKey = appKey,
            bundleId = app.packageName,
            appVersion = appVersion ?: "",
            clientVersion = clientVersion,
            adapterVersions = adapterVersions.mapValues { it.value.orEmpty() },
        )
        return sdkVersion?.let { details.copy(sdkVersion = it) } ?: details
    }
    // --- waterfall ---
    /** Retrofit for `xmediator/waterfall` (and /next), on the waterfall client with its own call timeout. */
    internal val waterfallRetrofit: Retrofit by lazy {
        Retrofit.Builder().baseUrl(HostSupplier.getHost())
            .addConverterFactory(GsonConverterFactory.create())
            .client(waterfallOkHttpClient).build()
    }

    internal val sessionMapper: SessionMapper by lazy { SessionMapper() }

    /** Last waterfall per placement, served while the waterfall server fails. */
    internal val waterfallCache: WaterfallCache by lazy {
        WaterfallCache(XMediatorDataStores.getWaterfallDataStore(requireApplication()), EmptyListHolder(), appKey)
    }

    internal val waterfallCircuitBreaker: WaterfallCircuitBreaker by lazy { WaterfallCircuitBreaker(waterfallCache, cdnConfigRepository) }

    /** The CDN mirrors are absolute URLs, so the base URL only satisfies Retrofit. */
    internal val urlFetchApi: UrlFetchApi by lazy {
        Retrofit.Builder().baseUrl(HostSupplier.getHost())
            .addConverterFactory(GsonConverterFactory.create())
            .client(staticConfigOkHttpClient).build()
            .create(UrlFetchApi::class.java)
    }

    /** CDN fallback config (waterfalls and init) behind a memory and a disk cache; disk entries age by wall clock. */
    internal val cdnConfigRepository: CdnConfigRepository by lazy {
        CdnConfigRepository(
            urlFetchApi,
            appKey,
            sessionMapper,
            StateHolder(),
            CdnFallbackConfigCache(XMediatorDataStores.getCdnFallbackDataStore(requireApplication()), appKey),
            SystemClock2(),
        )
    }

    // --- http ---
    internal val hostRepository: HostRepository by lazy {
        HostRepository(XMediatorDataStores.getXMediatorDataStore(requireApplication()))
    }

    /** Building it points HostSupplier.getHost() at the switcher's current host (the stored base URL). */
    internal val hostSwitcher: HostSwitcher by lazy {
        HostSwitcher(hostRepository).also { switcher -> HostSupplier.hostProvider = { switcher.getCurrentHost() } }
    }

    internal val hostFailureHandler: HostFailureHandler by lazy {
        // Pings go through the client without the shared interceptors, so they are not sent to
        // the current host instead.
        HostFailureHandler(hostSwitcher, HostPingService(staticConfigOkHttpClient), DispatcherProvider())
    }

    internal val remoteConfigRepository: RemoteConfigRepository by lazy {
        RemoteConfigRepository(XMediatorDataStores.getXMediatorDataStore(requireApplication()))
    }

    internal val circuitBreakerManager: CircuitBreakerManager by lazy { CircuitBreakerManager(remoteConfigRepository) }

    internal val globalCircuitBreaker: GlobalCircuitBreaker by lazy {
        GlobalCircuitBreaker(circuitBreakerManager, DispatcherProvider())
    }

    /**
     * Registers the shared interceptors with OrderedInterceptor once, in the order of
     * InterceptorIdHolder whatever the order here. Touch it before building a Retrofit client: it
     * also builds hostSwitcher, which sets HostSupplier.
     */
    internal val interceptorsSetup: Unit by lazy {
        // First, so that an appKey not yet set fails the setup before anything is registered.
        OrderedInterceptor.register(TraceHeadersInterceptor(appKey, installIdStore, userPropertiesService, deviceInfoFetcher.value, sessionManager, cookieManager))
        OrderedInterceptor.register(HostSwitchingInterceptor(hostFailureHandler))
        OrderedInterceptor.register(PacingInterceptor())
        OrderedInterceptor.register(CircuitBreakerInterceptor(globalCircuitBreaker))
        OrderedInterceptor.register(GzipRequestInterceptor())
        OrderedInterceptor.register(RoundTripLatencyInterceptor())
        OrderedInterceptor.register(ErrorLoggingInterceptor.INSTANCE)
    }

    // --- events ---
    /** The backend's events endpoint (`xmediator/events`) on the host HostSupplier gives. */
    internal val eventsApi: BatchApi by lazy {
        Retrofit.Builder()
            .baseUrl(HostSupplier.getHost())
            .client(timeoutOkHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(BatchApi::class.java)
    }

    /** The user context the backend hands out, kept in the XMediator DataStore and sent back with requests. */
    internal val userContextResolver: UserContextResolver by lazy {
        UserContextResolver(UserContextRepository(XMediatorDataStores.getXMediatorDataStore(requireApplication())))
    }



    // --- memory ---
    /** Memory samples the monitor takes, read by the debugging suite's memory inspector. */
    internal val memorySampleBuffer: SynchronizedBuffer by lazy { SynchronizedBuffer() }

    internal val memoryMonitor: MemoryMonitor by lazy {
        MemoryMonitor(requireApplication(), memorySampleBuffer, DispatcherProvider())
    }

    // --- apisurface ---
    /** The user properties the host sets (XMediatorAds.UserProperties); one holder, usable before init. */
    internal val userPropertiesService: UserPropertiesHolder by lazy { UserPropertiesHolder(mediationRegistry) }

    /**
     * Where XMediatorAds.eventTracker forwards events: the pre-init logger until startWith set the
     * app key, then the app trackers (CoroutineEventHandler over the purchase, ad-opportunity and app-event
     * trackers). Ad-opportunity events look up the ad repository's caches (with the formats of the
     * init's IAF rules) and the capping rules; with its toggle off each tracker drops its events.
     */
    internal val eventTrackers: AdEventListener2 by lazy {
        ToggledEventTracker({ isAppKeyInitialized() }) {
            CoroutineEventHandler(
                CoroutineScope(SupervisorJob() + Dispatchers.IO),
                { event -> if (XMediatorToggles.isPurchasesSegmentationEnabled) purchaseService.trackPurchase(event) },
                if (!XMediatorToggles.isAdOpportunityEventTrackerEnabled) UninitializedAdOpportunityTracker()
                else AdOpportunityTracker(sessionCreator, eventBatcher, cappingGateway, adPromiseCache, loadedAdStore) { format ->
                    EventDefaults.adSettings.config?.let { rules ->
                        when (format) { AdFormat2.itt -> rules.interstitial; AdFormat2.rew -> rules.rewarded; AdFormat2.apo -> rules.appOpen; else -> null }
                    }
                },
                if (!XMediatorToggles.isAppEventTrackerEnabled) AppEventTracker() else AppEventTracker2(mediationRegistry, sessionCreator, eventBatcher),
            )
        }
    }

    // --- purchases ---
    /** The backend's purchase endpoint (`xmediator/purchase`) on the host HostSupplier gives. */
    internal val purchaseApi: PurchaseApi by lazy {
        Retrofit.Builder().baseUrl(HostSupplier.getHost())
            .addConverterFactory(GsonConverterFactory.create())
            .client(timeoutOkHttpClient).build()
            .create(PurchaseApi::class.java)
    }

    /** Tracked purchases: stored in the session-stats database's purchases table, then posted to the backend, which gives their USD amount. */
    internal val purchaseService: PurchaseService by lazy {
        val repository = purchasesRepository
        val payloads = EventFactory2(
            sessionManager, appDetails(EventDefaults.initSettings.clientVersion), deviceInfoFetcher.value,
            userPropertiesService, sessionTimingRepository, consentSnapshotProvider.value,
        )
        val notifier = PurchaseNotifier2(repository, PurchaseNotifier(purchaseApi, userContextResolver), payloads)
        PurchaseReporter(repository, notifier, sessionManager, DispatcherProvider(), SystemClock2())
    }

    /** The purchases table of the session-stats database, with its reports per session, time range and all time. */
    internal val purchasesRepository: PurchaseProcessor by lazy { PurchaseProcessor(sessionStatsDatabase.value.purchaseDao()) }

    /** Consent-automation events for the CMPProvider listeners; consent gathering at init reports here too. */
    internal val cmpEventDispatcher: CMPEventDispatcher by lazy { CMPEventDispatcher(DispatcherProvider()) }


    // --- sessions ---
    /** SDK sessions; a new one starts after 30 minutes in the background. */
    internal val sessionManager: SessionManager by lazy { SessionManager(ClockHolder(PlaceholderHandler()), DispatcherHolder()) }

    /** Ad cache bookkeeping; MediationInitializer attaches the per-placement eCPM history to it. */
    internal val bannerRepository: Lazy<CacheRepositoryImpl> = lazy { CacheRepositoryImpl(sessionManager) }

    /** Wall clock of the eCPM history rows, which TimeWindows' wall-clock cutoffs are compared with. */
    internal val statsRepository: Lazy<Clock> = lazy { SystemClock2() }

    // --- init ---
    internal val coroutineDispatcherHolder: Lazy<DispatcherProvider> = lazy { DispatcherProvider() }

    /** The init flow behind XMediatorAds.startWith, and the state of its result. */
    internal val cmpStatusLazy: Lazy<MediationInitializer> = lazy { MediationInitializer(coroutineDispatcherHolder.value) }

    /** True once an init has succeeded in this process. */
    fun isInitialized(): Boolean = cmpStatusLazy.isInitialized() && cmpStatusLazy.value.state.successState != null

    /** The session-stats database; once built, this process has initialized before. */
    internal val sessionStatsDatabase: Lazy<SessionStatsDatabase> = lazy { SessionStatsDatabase.create(requireApplication()) }

    internal fun sessionStatsLazy(): Boolean = sessionStatsDatabase.isInitialized()

    internal val adapterVersionManager: AdapterVersionReader by lazy { AdapterVersionReader() }

    /** The host app's version name, for the init log lines. */
    internal val appIdProvider: Lazy<String?> = lazy {
        val app = requireApplication()
        try {
            app.packageManager.getPackageInfo(app.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
    }

    internal val initApi: InitApi by lazy {
        interceptorsSetup
        Retrofit.Builder().baseUrl(HostSupplier.getHost())
            .addConverterFactory(GsonConverterFactory.create())
            .client(timeoutOkHttpClient).build()
            .create(InitApi::class.java)
    }

    internal val cacheWarmer: CacheWarmer by lazy {
        val scope = CoroutineScope(SupervisorJob() + coroutineDispatcherHolder.value.getIO())
        CacheWarmer(
            DiskCacheStore(XMediatorDataStores.getInitFallbackDataStore(requireApplication()), tag = appKey),
            cdnConfigRepository,
            SystemClock2(),
            scope,
            DispatcherHolder(),
        )
    }

    internal val cacheInitializer: CacheInitializer by lazy {
        CacheInitializer(initApi, cacheWarmer, initErrorReporter, userContextResolver, null)
    }

    internal val sessionTimingRepository: SessionTimingRepository by lazy {
        SessionTimingRepository(SystemClock2(), XMediatorDataStores.getXMediatorDataStore(requireApplication()), sessionManager, DispatcherProvider())
    }

    internal val adapterRegistry: AdapterRegistry by lazy {
        AdapterRegistry(ReflectionNetworkLoader(), DispatcherProvider(), consentSnapshotProvider.value, SystemClock2(), userPropertiesService)
    }

    /** The init orchestrator for one startWith, with the test and verbose flags it runs with. */
    internal fun configRepository(context: Context, testMode: Boolean, testVerbose: Boolean): ConfigRepository {
        val application = context.applicationContext as Application
        val dataStore = XMediatorDataStores.getXMediatorDataStore(application)
        val appDetails = appDetails(EventDefaults.initSettings.clientVersion)
        return ConfigRepository(
            networkConfig = sessionManager,
            contextProvider = coroutineDispatcherHolder.value,
            requestConfigHolder = ConsentSnapshotBuilder(
                testMode,
                testVerbose,
                appDetails,
                deviceInfoFetcher.value,
                appSnapshotProvider,
                consentSnapshotProvider.value,
                userPropertiesService,
                sessionManager,
                sessionTimingRepository,
                NoOpStep(),
                { abTestService.getDebugging() },
            ),
            networkFetcher = adapterRegistry,
            initApi = cacheInitializer,
            application = application,
            activityRef = WeakReference(activityProvider.provide()),
            clock = UptimeClock(),
            currentTimestampProvider = sessionTimingRepository,
            userPropertiesHolder = userPropertiesService,
            appLifecycleLogger = AppLifecycleLogger(),
            networkConfigLoader = remoteConfigRepository,
            circuitBreaker = circuitBreakerManager,
            waterfallCleaner = waterfallCache,
            advertisingIdProvider = installIdStore,
            debugRepository = debugLazy.value,
            testDeviceRepository = testDeviceRepository,
            featureFlags = mediationNetworkApi.value,
            dataStore = dataStore,
            appDetails = appDetails,
            shakeDetector = OneShakeDetector(application),
            initFallbackWriter = initErrorReporter,
            networkRegistry = jsonSerializer,
            adQualityInitializer = AdQualityServiceInitializer(adQualityDelegate),
            extensionsInitializer = pluginInitializer,
            healthCheckCollector = healthCheckCollector,
            healthCheckGateResolver = healthCheckGateResolver,
            adConfigHolder = adConfigHolder,
            impressionTracker = adRepositoryMetrics,
            bannerSizeChecker = bannerSizeChecker,
            settingsSink = sdkStateEmitter,
            configStringSource = sdkStateConfigSource,
            configUpdater = eagerFullscreenLoader,
            adProviderStarter = AdProviderStarter(AdRepositoryInitializer(adRepositoryFactory)),
            runtimeState = cappingCollector,
        )
    }

    // --- settings ---
    /** The backend's settings endpoint (`xmediator/settings`) on the host HostSupplier gives. */
    internal val settingsApi: SettingsApi by lazy {
        interceptorsSetup
        Retrofit.Builder()
            .baseUrl(HostSupplier.getHost())
            .client(timeoutOkHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(SettingsApi::class.java)
    }

    /** The placement ids the settings allow; PlacementLoader skips loads of others. */
    @JvmField
    internal val debugRetrofitLazy: Lazy<ValueSetHolder> = lazy { ValueSetHolder() }

    /** Where the settings' segmentation configuration goes; init starts it (sessions into the session stats). */
    internal fun getOrResolveAdLoader(): AdLoader3 = sessionService

    /** The segmentation session stats: a row per session, with its impressions and closes per ad type. */
    internal val sessionStatsRepository: RoomSessionStatsRepository by lazy { RoomSessionStatsRepository(sessionStatsDatabase.value.sessionStatsDao()) }

    /** The settings' segmentation configuration (report time frames, last sessions), kept in the data store. */
    internal val segmentationConfigStore: SegmentationConfigStore by lazy {
        SegmentationConfigStore(XMediatorDataStores.getXMediatorDataStore(requireApplication()), com.google.gson.Gson())
    }

    /** Session lifecycle, impressions and closes into the session stats. */
    internal val sessionService: SessionService by lazy {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        SessionService(
            scope, LifecycleFlowProvider(), PollingScheduler(scope, DispatcherHolder()), sessionManager,
            sessionStatsRepository, segmentationConfigStore, DispatcherHolder(),
        )
    }

    /** The segmentation reports (`tfs`, `lss`) of one load's waterfall requests, generated when its first request is made; none while the behavioral stats report is disabled. */
    internal fun segmentationReports(): MetricsProvider = if (!XMediatorToggles.isBehavioralStatsReportEnabled) NoOpStep() else ConfigRepository2(
        requireApplication(), purchasesRepository, segmentationConfigStore, DispatcherProvider(), SystemClock2(), sessionManager, sessionStatsRepository,
    )

    /** Plugins the settings name (MMP, analytics), each started once. */
    internal val pluginInitializer: PluginInitializer by lazy {
        PluginInitializer(
            MmpPluginRegistrar(userPropertiesService, consentSnapshotProvider.value),
            mediationRegistry,
            CoroutineScope(SupervisorJob() + Dispatchers.IO),
        )
    }

    /**
     * The settings fetch of the running init (MediationInitializer builds it with the init's test
     * and verbose flags): applies the backend's toggles, starts the logger, keeps the allowed
     * placements and initializes the plugins.
     */
    internal lateinit var jsonSerializer: SettingsFetchCoordinator

    // --- dsuite2 ---
    /** The debugging suite's own init endpoint (`general-config/debugging-suite/init`) on the current host. */
    internal val debuggingSuiteInitApi: DebuggingSuiteInitApi by lazy {
        Retrofit.Builder().baseUrl(HostSupplier.getHost())
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient).build()
            .create(DebuggingSuiteInitApi::class.java)
    }

    /** Partners of the last SDK init, for the X3M integration report and testing tools. */
    internal val x3mNetworkRepository: X3MNetworkRepository by lazy { X3MInMemoryNetworkRepository() }

    internal val adapterStatusMapperService: AdapterStatusMapperService by lazy {
        ReflectionAdapterStatusMapperService(AdapterVersionReader().apply { loadVersions(requireApplication()) }, DispatcherProvider())
    }

    internal val mediationService: MediationService by lazy {
        MediationService(mediationRepository, adapterStatusMapperService, DispatcherProvider())
    }


    internal val debugLazy: Lazy<DebuggingSuiteRepository> = lazy {
        DebuggingSuiteRepositoryDefault(
            networkRepository,
            x3mNetworkRepository,
            abTestService,
            mediationService,
            debuggingSuiteInitApi,
            userPropertiesService,
            DispatcherProvider(),
            packageManagerService,
            placementRepository,
        )
    }

    /** Installed or missing adapter per partner, remembered while the partner list stays the same. */
    internal val networkStatusLazy: Lazy<NetworkStatusService> = lazy {
        val dispatchers = DispatcherProvider()
        val mapper = CacheNetworkStatusMapperService(
            ReflectionNetworkStatusMapperService(adapterStatusMapperService),
            listOf(MetaViaAdMobNetworkStatusProvider(dispatchers)),
            dispatchers,
        )
        NetworkStatusService(x3mNetworkRepository, mapper, dispatchers)
    }

    /** The network forced for in-app testing, kept in the suite DataStore. */
    internal val selectedNetworkRepository: SelectedNetworkRepository by lazy {
        DataStoreSelectedNetworkRepository(debuggingSuiteDataStore)
    }

    internal val getSelectedNetwork: Lazy<GetSelectedNetwork> = lazy { GetSelectedNetwork(selectedNetworkRepository) }

    internal val testingToolsService: TestingToolsService by lazy {
        TestingToolsService(x3mNetworkRepository, DefaultTestingToolsRepository())
    }

    /** The SDK's install id ("x_ifa"), kept in the XMediator DataStore. */
    internal val installIdStore: InstallIdStore by lazy { InstallIdStore(XMediatorDataStores.getXMediatorDataStore(requireApplication())) }

    /** The test-device flag the init response sets, kept in the XMediator DataStore. */
    internal val testDeviceRepository: TestDeviceRepository by lazy { TestDeviceChecker(XMediatorDataStores.getXMediatorDataStore(requireApplication())) }

    /** The ad-quality test-mode override the developer sets, kept in the XMediator DataStore. */
    internal val adQualityDelegate: AdQualityDelegate by lazy { QualityTestModeReader(XMediatorDataStores.getXMediatorDataStore(requireApplication())) }

    // --- device ---
    /** App status sent at init: visibility, ready adapters, app memory and, with the exit-tracking toggle, the last exit. */
    internal val appSnapshotProvider: AppSnapshotProvider by lazy {
        AppSnapshotProvider(bannerRepository.value, AppExitReporter(requireApplication()))
    }

    private val deviceSettingsLock = Mutex()
    private var deviceSettingsInitialized = false

    /** Initializes and activates SettingsRegistry's property providers once; init calls it before building the init request. */
    internal suspend fun initializeDeviceSettings(application: Application) = deviceSettingsLock.withLock {
        if (!deviceSettingsInitialized) {
            coroutineScope(initializeSettingsTask(application))
            deviceSettingsInitialized = true
        }
    }

    // --- errorreport ---
    /** The backend's error endpoint (`xmediator/error`) on the host HostSupplier gives. */
    internal val errorReportApi: ErrorReportApi by lazy {
        interceptorsSetup
        Retrofit.Builder().baseUrl(HostSupplier.getHost())
            .addConverterFactory(GsonConverterFactory.create())
            .client(timeoutOkHttpClient).build()
            .create(ErrorReportApi::class.java)
    }

    /** Sends init failures to `xmediator/error` in the background, with the app status and the lifetime stats. */
    internal val initErrorReporter: ErrorReporter by lazy {
        ErrorReportStore2(
            sessionManager,
            appDetails(EventDefaults.initSettings.clientVersion),
            appSnapshotProvider,
            userPropertiesService.userProperties,
            deviceInfoFetcher.value,
            consentSnapshotProvider.value,
            sessionTimingRepository,
            userContextResolver,
            errorReportApi,
            kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + DispatcherProvider().getIO()),
        )
    }

    // --- adrepo ---
    /**
     * Starts the load of one eager fullscreen placement of this type. Until the fullscreen facades
     * join, this only logs; the fullscreen cluster sets it to call the facade's internalLoad.
     */
    internal var eagerFullscreenLoad: (FullScreenType, String) -> Unit = { type, placementId ->
        XMediatorLogger.debug(Category.Initialization) { "No fullscreen loader for eager $type placement $placementId" }
    }

    /** Loads the eager fullscreen placements of the ad repository config while the simplified eager load toggle is on. */
    internal val eagerFullscreenLoader: EagerFullscreenLoader by lazy {
        EagerFullscreenLoader(
            { XMediatorToggles.adRepositoryEagerSimplifiedLoad },
            { eagerFullscreenLoad(AppOpenConfig, it) },
            { eagerFullscreenLoad(InterstitialConfig, it) },
            { eagerFullscreenLoad(RewardedConfig, it) },
        )
    }

    /** Periodic SdkState events and metrics log lines with the ad repository metrics, as the toggles allow. */
    internal val sdkStateEmitter: SdkStateEmitter by lazy {
        SdkStateEmitter(adRepositoryMetrics, sdkTimeTracker, sessionCreator, eventBatcher, CoroutineScope(SupervisorJob() + Dispatchers.Default))
    }

    /** The SDK state emitter's config string, read from its toggle. */
    internal val sdkStateConfigSource: SdkStateConfigSource by lazy { SdkStateConfigSource() }

    /** Keeps the phone or the tablet banner entry of the ad repository config, by this device's size. */
    internal val bannerSizeChecker: BannerSizeChecker by lazy { BannerSizeChecker(BannerSizeHolder(requireApplication())) }

    /** The ad repository config of the last init. */
    internal val adConfigHolder: AdConfigHolder by lazy { AdConfigHolder() }

    /** The ad repository's metrics service: the hooks of each format and their snapshot. */
    internal val adRepositoryMetrics: DefaultConfigFactoryHolder by lazy { DefaultConfigFactoryHolder() }

    /** The ad repository's caches, one per format, watched for expiration. */
    internal val adPromiseCache: AdPromiseCache by lazy { AdPromiseCache(expirationService, adRepositoryMetrics) }

    /** The count of cached ads per format (`sns`) that batch events and waterfall requests carry. */
    internal val adCountMapBuilder: AdCountMapBuilder by lazy { AdCountMapBuilder(adPromiseCache) }

    /** The ad repository and the filler of each format; the fillers load through the waterfall executor factory. */
    internal val adRepositoryFactory: AdRepositoryFactory by lazy {
        AdRepositoryFactory(DispatcherHolder(), adPromiseCache, requireApplication(), waterfallExecutorFactory, connectivityStateManager, adRepositoryMetrics)
    }

    /** The SDK's uptime, in the foreground and in all: for the SdkState events and the ad repository inspector. */
    internal val sdkTimeTracker: ElapsedTimeTracker by lazy { ElapsedTimeTracker(DispatcherHolder()) }

    /** The debugging suite's ad repository inspector, over the repository's caches, fillers and metrics. */
    internal fun getAdRepositoryViewModel() = AdRepositoryInspectorViewModel(
        AdRepositoryInspectorDataProviderDefault(adPromiseCache, adRepositoryFactory, placementRepository, CoroutineScope(SupervisorJob() + Dispatchers.Default)),
        CoroutineScope(SupervisorJob() + Dispatchers.Main), adRepositoryMetrics, sdkTimeTracker, { sessionManager.currentSessionInfo() }, CacheStatsSerializer,
    )

    /** True when the ad repository config of the last init lists [placementId] (eager or lazy) for this format. */
    internal fun hasAdRepository(adFormat: AdFormat2, placementId: String): Boolean =
        EventDefaults.adSettings.findAdType(adFormat).run { placementId in eagerPlacements + lazyPlacements }

    // --- connectivity ---
    /** Online/offline state from the ConnectivityManager network callback; init starts it when a network-aware toggle is on. */
    internal val connectivityStateManager: ConnectivityMonitor by lazy { ConnectivityMonitor() }

    // --- healthcheck ---
    /** Health check events to analysis: issues into healthCheckRepository, reports logged, badge on the top activity. */
    internal val healthCheckCollector: com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheckCollector by lazy {
        com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.collector.DefaultHealthCheckCollector(
            healthCheckGateResolver,
            SystemClock2(),
            com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer.HealthCheckAnalyzerFactory(consentSnapshotProvider.value),
            healthCheckRepository,
            healthCheckReportService,
            com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.badge.DefaultHealthCheckBadgeNotifier(
                { debugLazy.value.isLoomitScope() },
                healthCheckSettingsRepository,
            ),
            requireApplication(),
        )
    }

    // --- loadpath ---
    /**
     * `xmediator/waterfall` behind a circuit breaker that serves the placement's last waterfall while open: with the global
     * circuit breaker (CircuitBreakerInterceptor) on, CacheFallbackService; else, with its own toggle on, the waterfall circuit breaker.
     */
    internal val waterfallApi: WaterfallApi by lazy {
        val api = waterfallRetrofit.create(WaterfallApi::class.java)
        if (XMediatorToggles.isGlobalCircuitBreakerEnabled) CacheFallbackService(api, waterfallCircuitBreaker, sessionMapper, globalCircuitBreaker)
        else if (!XMediatorToggles.isCircuitBreakerEnabled) api
        else InitStepper(
            api,
            waterfallCache,
            DispatcherProvider(),
            circuitBreakerManager,
            sessionMapper,
            cdnConfigRepository,
            CoroutineScope(SupervisorJob() + Dispatchers.Default),
        )
    }

    /** Waterfalls of placements, with the user context kept from the backend's answers. */
    internal val waterfallRepository: WaterfallRepository by lazy {
        WaterfallRepository(waterfallApi, sessionMapper, userContextResolver, connectivityStateManager)
    }

    /** Placement load results, with the refill metrics of the ad cache bookkeeping. */
    internal val waterfallResolver: WaterfallResolver by lazy { WaterfallResolver(bannerRepository.value) }

    /** Numbers the lifecycles of the banner ads a network refreshes on its own, per placement. */
    internal val adLifecycleFactory by lazy { AdLifecycleFactory() }

    /**
     * What a fullscreen ad (FullscreenAdController) loads through: a placement load of [adFormat],
     * gated by the app and placement toggles, that fetches the waterfall and runs its instances.
     */
    internal fun placementLoadHandler(adFormat: AdFormat2, placementId: String): AdTypeFetcher =
        // A placement of the ad repository loads from its format's cache; any other loads directly.
        if (hasAdRepository(adFormat, placementId)) adRepositoryFactory.load(adFormat) else ManualLoadObserver(PlacementLoader(requireApplication(), waterfallExecutorFactory, adFormat, DispatcherHolder()), adFormat)

    /** Makes the executor of one load: the request builder and the waterfall runner of its placement. */
    internal val waterfallExecutorFactory = BannerAdapterFactory { placementId, requestId, size, adFormat ->
        val adType = AdFormats.toAdType(adFormat)
        val settings = EventDefaults.initSettings
        val runtime = TestModeResolver.resolve(settings)
        // The requests' cache report (`cache`): the format's cached ads and server-bid instances, capped as init's `cre` settings say.
        val cacheReport = AdWaterfallResolver(EventDefaults.adSettings.cacheReportConfig, EventDefaults.bannerSettings?.cacheReportConfig, adPromiseCache.getOrCreate(adFormat), instanceCache(adFormat))
        val requestBuilder = InstanceStrategy(
            placementId, adType, runtime.testMode, runtime.verbose, sessionManager,
            appDetails(settings.clientVersion), deviceInfoFetcher.value, userPropertiesService,
            appSnapshotProvider, size, consentSnapshotProvider.value, sessionTimingRepository, { adCountMapBuilder.createSnapshot() }, cacheReport, discardedInstancesReporter, segmentationReports(), abTestService,
        )
        val unit = AdUnitContext(placementId, requireApplication(), adType, size, DispatcherProvider(), adapterRegistry, mediationRegistry)
        WaterfallExecutor(
            // With ad simulation on (AdSimulationConfigActivity), the waterfall is the simulated network's.
            placementId, requestBuilder, if (DeveloperSettingsHelper.adSimulationEnabled) AdSimulationWaterfallRepository() else waterfallRepository, UptimeClock(), requestId, adType,
            // The ads a waterfall of an ad repository placement loads go to the format's cache.
            { AdWaterfallManager(UptimeClock(), placementId, unit, instanceCache(adFormat), if (hasAdRepository(adFormat, placementId)) ForwardingHandler(adPromiseCache.getOrCreate(adFormat)) else null, waterfallResolver) },
            waterfallResolver,
        )
    }

    // --- events2 ---
    /** Batches the SDK's events and posts them to `xmediator/events`; the batch policy is init's events config when first used. */
    internal val eventBatcher: EventBatcher by lazy {
        EventBatcher(
            EventDefaults.events.batch,
            ServicePair(eventsApi, userContextResolver),
            lazy { appDetails(EventDefaults.initSettings.clientVersion) },
            DispatcherProvider(),
            NoOpStep(),
        )
    }

    /** Makes the batch events: the session, user properties, consent, lifetime stats and device around a payload. */
    internal val sessionCreator: SessionCreator by lazy {
        SessionCreator(
            sessionManager, userPropertiesService, consentSnapshotProvider.value, { adCountMapBuilder.createSnapshot() }, sessionTimingRepository,
            deviceInfoFetcher.value, appDetails(EventDefaults.initSettings.clientVersion),
        )
    }

    /**
     * The event dispatcher of one ad of [adType] (its request, impression and show events), filtered
     * by the ad type's sampling. [placementId] and [requestId] name the ad in the event viewer.
     */
    internal fun createLifecycle(
        placementId: String,
        adType: com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType,
        requestId: String?,
    ): EventDispatcher =
        EventDispatcher(
            AdLoader2(adType), EventDefaults.eventFilterFor(adType), eventBatcher, sessionCreator, DispatcherProvider(),
            EventPayloadFactory(placementId, adType, sessionManager), eventViewerLazy.value, requestId, discardedInstancesReporter,
        )

    /** The ad events the debugging suite's event viewer lists, kept in memory. */
    internal val eventViewerLazy: Lazy<EventViewerRepository> = lazy { InMemoryEventViewerRepository() }

    internal val mediationNetworkMappingLazy: Lazy<MediationNetworkMappingService> = lazy { MediationNetworkMappingService() }

    // --- fullscreen ---
    /**
     * The capping engine CappingGateway consults while capping is enabled: the rules of the init's
     * capping settings, tested on the capping metrics' last snapshot.
     */
    @JvmField
    internal val cappingResolver: Lazy<AdSpaceResolver> = lazy { CappingManager(DefaultConfig.INSTANCE, RuleEvaluator(cappingMetrics)) }

    internal val cappingGateway: CappingGateway by lazy { CappingGateway() }

    /**
     * Watches loaded fullscreen ads for expiration; an expiration goes to the expiration tracker (an
     * ad-quality block as a plugin event) while the expiration event is enabled, else it is logged.
     */
    internal val expirationService: ExpirationService by lazy {
        val tracker = if (XMediatorToggles.isAdExpirationEventEnabled) ExpirationTracker(eventBatcher, sessionCreator, coroutineDispatcherHolder.value)
        else ExpirationInfoListener { result, info ->
            XMediatorLogger.info(Category.expirationService) { "${result.placementId} (lid:${result.adLifecycle.lifecycleId}) expired: $info" }
        }
        ExpirationService { tracker }
    }

    internal val viewabilityConfigurationService: ViewabilityConfigurationService by lazy { ViewabilityConfigurationService() }

    /** The fullscreen ads loaded through the facades and not yet shown, expired or destroyed, which ad-opportunity events count. */
    internal val loadedAdStore: LoadedAdStore by lazy { LoadedAdStore(RiInitializer()) }

    /**
     * The controller of one fullscreen ad of [placementId]: a fresh id tags its logger and its
     * tracker; it loads through the placement load handler of its format and reports through an
     * event dispatcher of its own; its impressions and show durations go to the session stats.
     */
    internal fun createFullscreenAd(type: AdType, placementId: String): FullscreenAdController {
        val adInstanceId = toIdString(UUID.randomUUID())
        val eventDispatcher = createLifecycle(placementId, type, adInstanceId)
        val format = when (type) {
            AdType.REWARDED -> AdFormat2.rew
            AdType.APP_OPEN -> AdFormat2.apo
            else -> AdFormat2.itt
        }
        return FullscreenAdController(
            adInstanceId,
            placementId,
            type,
            DispatcherProvider(),
            AdTypeLogger(type, adInstanceId, placementId),
            AdTypeLoader(type, eventDispatcher, UptimeClock(), sessionStats),
            eventDispatcher,
            ElapsedTimer(),
            placementLoadHandler(format, placementId),
            viewabilityConfigurationService,
            cappingGateway,
            expirationService,
        )
    }

    // --- bidding ---
    /**
     * The bidding services of one load of [placementId]: client bids through [bidderNetworkResolver],
     * server bid params (tokens) through [bidderAdapterFactory]; [requestId] labels their logs.
     */
    internal fun createComponents(
        placementId: String,
        bidderNetworkResolver: BidderNetworkLoader,
        bidderAdapterFactory: BidderNetworkResolver,
        application: Application,
        requestId: String,
    ) = ServiceComponents(
        placementId, bidderNetworkResolver, bidderAdapterFactory, adapterRegistry, consentSnapshotProvider.value,
        UptimeClock(), application, requestId, activityProvider,
    )
    // --- capping ---
    /** The impressions table of the session-stats database; failures are logged, reads give 0. */
    internal val impressionsRepository: RefreshScheduler by lazy { RefreshScheduler(sessionStatsDatabase.value.impressionDao()) }

    /** Records impressions, and trims the table to the capping settings' impression retention. */
    internal val impressionManager: ImpressionManager by lazy { ImpressionManager(impressionsRepository, SystemClock2(), sessionManager) }

    /**
     * The metrics of the capping rules' conditions, from their sources: session metrics from the
     * session stats reports (SessionMetricCalculator).
     */
    internal val cappingMetrics: AdCacheLoader by lazy {
        val properties = MetricsPropertiesProvider(userPropertiesService, sessionTimingRepository)
        AdCacheLoader(MetricRouter(SessionMetricCalculator(sessionStatsRepository), ImpressionMetricsSource(impressionsRepository), PurchaseMetricsReporter(purchasesRepository), properties), SystemClock2(), sessionManager)
    }

    /** Reloads the capping metrics once per snapshot period of the capping settings. */
    internal val cappingController: CappingController by lazy {
        CappingController(cappingMetrics, CoroutineScope(SupervisorJob() + Dispatchers.Default))
    }

    /** Takes the init's capping settings while the capping toggle is on. */
    internal val cappingCollector: CappingCollector2 by lazy {
        if (XMediatorToggles.isCappingEnabled) DefaultCappingCollector(cappingController, impressionManager) else DisabledCappingInitializer()
    }

    /** Where the impression tracker records fullscreen impressions (with the lifetime stats) and show durations. */
    internal val sessionStats: SessionStats by lazy {
        SessionStats(impressionManager, impressionsRepository, sessionTimingRepository, CoroutineScope(SupervisorJob() + Dispatchers.IO), sessionService)
    }

    // --- crash ---
    /** The CMP's IAB consent values that ConsentUtils reads, with the consent snapshot as their fallback. */
    internal val adStatsProvider: Lazy<ConsentFallbackProvider> = lazy {
        ConsentFallbackProvider(consentStateStore.value, consentSnapshotProvider.value)
    }

    /** The CMP automation init runs: a CMP provider gathers consent; its result goes to the consent repository and the CMPProvider listeners. */
    internal val cmpAutomation: Lazy<com.drabenex.xmediator.core.domain.cmp.ConsentGatherer> = lazy {
        com.drabenex.xmediator.core.domain.cmp.ConsentGatherer(mediationNetworkApi.value, cmpEventDispatcher)
    }

    /** Crash and ANR reports kept in the cache dir until the next init sends them. */
    internal val errorReportStore: ErrorReportStore by lazy { ErrorReportStore(requireApplication(), SystemClock2()) }

    internal val errorEventFactory: EventFactory by lazy { EventFactory(SystemClock2(), StackTraceFormatter()) }

    /** The default uncaught-exception handler init installs: crashes are kept, blamed on the network whose package the stack shows. */
    internal val crashTracker: CrashTrackerHandler by lazy {
        CrashTrackerHandler(CrashReporter(errorEventFactory, errorReportStore), StackTraceMatcher(AdapterPackages()), ErrorReportFactory(AdapterPackages()))
    }

    /** Polls the system's not-responding state while the app is in the foreground. */
    internal val anrTracker: AnrTracker by lazy {
        AnrTracker(requireApplication(), StackTraceMatcher(AdapterPackages()), StatePair(errorEventFactory, errorReportStore))
    }

    /** Sends crash reports to `xmediator/error`. */
    internal val errorHub: EventHub by lazy {
        EventHub(errorReportStore, initErrorReporter as ErrorReportStore2, CoroutineScope(SupervisorJob() + Dispatchers.IO))
    }

    /** Sends the kept reports (init runs it). */
    internal val cachedErrorCleaner: CachedErrorCleaner by lazy { CachedErrorCleaner(errorHub) }

    /** Native crashes of earlier runs, from the system's exit records; the reported ones are kept in the XMediator DataStore. */
    internal val nativeCrashReporter: NativeCrashReporter by lazy {
        NativeCrashReporter(requireApplication(), XMediatorDataStores.getXMediatorDataStore(requireApplication()), errorEventFactory)
    }

    /** The instances the instance caches discarded, for the next `waterfall/next` request or request or impression event. */
    internal val discardedInstancesReporter = DiscardedInstancesReporter()

    private val instanceCaches = java.util.concurrent.ConcurrentHashMap<AdFormat2, ItemRepository>()

    /**
     * The server-bid instance cache of [adFormat], shared by its placements: as large as the init's
     * instance caching config (`sbic`) says, or, with no size for the format, one that keeps nothing.
     */
    internal fun instanceCache(adFormat: AdFormat2): ItemRepository = instanceCaches.getOrPut(adFormat) {
        val maxSize = EventDefaults.bannerSettings?.configurations?.get(adFormat)?.value
        if (maxSize == null) NeverConfigurationCacheService(discardedInstancesReporter)
        else InstanceCache2(SortedListenerSet(adFormat.toString()), discardedInstancesReporter, maxSize)
    }

    init {
        // The ad repository's eager fullscreen loads go to the facades' internal loads.
        eagerFullscreenLoad = { type, placementId ->
            when (type) {
                AppOpenConfig -> XMediatorAds.appOpen.internalLoad(placementId)
                InterstitialConfig -> XMediatorAds.interstitial.internalLoad(placementId)
                RewardedConfig -> XMediatorAds.rewarded.internalLoad(placementId)
            }
        }
    }
}
