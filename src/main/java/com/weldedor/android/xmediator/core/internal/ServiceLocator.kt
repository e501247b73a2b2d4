package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import android.os.Build
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.cmp.CmpService
import com.drabenex.xmediator.core.domain.cmp.CmpStorage
import com.drabenex.xmediator.core.domain.mediation.MediationRegistry
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsDatabase
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.AppLifecycleLogger
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.logging.loggers.LogsApi
import com.drabenex.xmediator.core.utils.logging.service.LoggersFactory
import com.drabenex.xmediator.core.utils.toIdString
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain.AdRepositoryInspectorDataProviderDefault
import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.presentation.AdRepositoryInspectorViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayloadFactory
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.SaveViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.infrastructure.repository.InMemoryEventViewerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.badge.HealthCheckBadgeNotifier
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheckCollector
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckGateResolver
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.report.DefaultHealthCheckReportService
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.report.HealthCheckReportService
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckRepository
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckSettingsRepository
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.service.DefaultHealthCheckService
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer.HealthCheckAnalyzerFactory
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.badge.DefaultHealthCheckBadgeNotifier
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.collector.DefaultHealthCheckCollector
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.repository.DataStoreHealthCheckSettingsRepository
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.repository.InMemoryHealthCheckRepository
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.infrastructure.DataStoreSelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.infrastructure.HybridABTestRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.AdSimulationWaterfallRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.PlacementRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.infrastructure.InMemoryNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.infrastructure.InMemoryPlacementRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.AdapterStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.GestureDetector
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.MediationService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.DebuggingSuiteRepositoryDefault
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.InMemoryImagesRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.InMemoryMediationRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.OkHttpImageDownloader
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.OneShakeDetector
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.PackageManagerServiceDefault
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.api.DebuggingSuiteInitApi
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.CacheNetworkStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.MetaViaAdMobNetworkStatusProvider
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.ReflectionAdapterStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.ReflectionNetworkStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.TestingToolsService
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.infrastructure.DefaultTestingToolsRepository
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.infrastructure.X3MInMemoryNetworkRepository
import com.weldedor.android.xmediator.core.domain.context.ToggleableActivityProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.json.Json
import okhttp3.JavaNetCookieJar
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.lang.ref.WeakReference
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

object ServiceLocator {
    var application: Application? = null
    lateinit var appKey: String
    var sdkVersion: String? = null
    lateinit var activityProvider: ToggleableActivityProvider
    val initialized = AtomicBoolean(false)

    val cookieManager: CookieManager by lazy {
        val manager = CookieManager()
        // ACCEPT_ALL stores every cookie a response sets; all clients sharing this manager see the
        // same store, which clearCookies empties.
        manager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
        manager
    }

    val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder().addInterceptor(InterceptorChain).eventListener(MetricsEventListener(networkMetricsCollector))
            .cookieJar(JavaNetCookieJar(cookieManager)).build()
    }

    val timeoutOkHttpClient: OkHttpClient by lazy {
        // Derived from okHttpClient, so it shares its connection pool, InterceptorChain, metrics
        // listener and cookie jar and only adds a 10 second call timeout.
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

    val adapterRegistry = AdapterRegistry()

    val imageDownloader: OkHttpImageDownloader by lazy {
        // A plain OkHttpClient is used on purpose in the sense that images get none of the shared
        // interceptors, cookies or timeouts.
        OkHttpImageDownloader(OkHttpClient(), InMemoryImagesRepository)
    }

    val cmpStorage: CmpStorage by lazy { CmpStorage(dispatchers) }

    val cmpService: CmpService by lazy { CmpService(privacySettings, cmpStorage) }

    val bannerRefreshTimer = BannerRefreshTimer(DefaultRefreshScheduler())
    val mediationRegistry = MediationRegistry()
    val mediationInfoProvider = MediationInfoProvider(mediationRegistry)

    val privacySettings: PrivacySettings by lazy { DefaultPrivacySettings() }

    val privacyPreferences: PrivacyPreferences by lazy { PrivacyPreferences(requireApplication()) }

    val privacyService: PrivacyService by lazy { PrivacyService(privacySettings, privacyPreferences) }

    val consentStringReader: ConsentStringReader by lazy { ConsentStringReader(privacyPreferences, privacyService) }

    var adEventForwarder: AdEventForwarder = NoOpAdEventForwarder()

    val settingsRepository: SettingsRepository by lazy { SettingsRepository(settingsApi, serverTimeProvider) }

    val settingsApi: SettingsApi by lazy {
        // Touching interceptorsSetup first puts the shared interceptors in InterceptorChain before
        // timeoutOkHttpClient, which wraps it, sends any request.
        interceptorsSetup
        Retrofit.Builder().baseUrl(HostSupplier.getHost()).addConverterFactory(GsonConverterFactory.create())
            .client(timeoutOkHttpClient).build().create(SettingsApi::class.java)
    }

    val packageName: String by lazy { requireApplication().packageName }

    val appVersionName: String by lazy {
        // Any failure reading package info, including a missing package, yields an empty version
        // name instead of an exception; a null versionName also maps to "".
        val versionName = try {
            requireApplication().packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: Exception) {
            return@lazy ""
        }
        versionName ?: ""
    }

    val appInfo: AppInfo by lazy {
        // Built once on first access: appKey must already be set, and adapter versions are
        // captured at that moment, so adapters registered later are not reflected.
        AppInfo(appKey, packageName, appVersionName, sdkVersion, adapterRegistry.adapterVersions())
    }

    val eventViewerSettings: EventViewerSettings by lazy {
        StoredEventViewerSettings(preferencesStore(requireApplication()))
    }

    val launchCountRepository: LaunchCountRepository by lazy {
        StoredLaunchCountRepository(preferencesStore(requireApplication()))
    }

    val selectedNetworkRepository: SelectedNetworkRepository by lazy {
        DataStoreSelectedNetworkRepository(preferencesStore(requireApplication()))
    }

    val dispatchers: CoroutineDispatchers by lazy { CoroutineDispatchers() }

    val sessionInfoProvider: SessionInfoProvider by lazy { SessionInfoProvider(sessionManager) }

    val clock: Clock by lazy { Clock() }

    val connectivityChecker: ConnectivityChecker by lazy { ConnectivityChecker() }

    val eventReporter: EventReporter by lazy {
        DefaultEventReporter(
            DomainProviders.events.batchPolicy,
            RemoteEventsDataSource(eventsApi, serverTimeProvider),
            EventMetadataFactory(appInfo),
            dispatchers,
            behavioralStats
        )
    }

    val deviceStatusProvider: DeviceStatusProvider by lazy { DeviceStatusProvider(requireApplication(), clock) }

    val installInfoProvider: InstallInfoProvider by lazy {
        InstallInfoProvider(requireApplication(), preferencesStore(requireApplication()), deviceStatsCollector)
    }

    val appExitInfoSource: AppExitInfoSource? by lazy {
        // ApplicationExitInfo exists only from API 30, so on older devices this is null and
        // consumers must accept no exit-info source.
        if (Build.VERSION.SDK_INT >= 30) {
            ActivityManagerAppExitInfoSource(requireApplication())
        } else {
            null
        }
    }

    val systemServices: SystemServices by lazy { SystemServices() }

    val batteryStatusProvider: BatteryStatusProvider by lazy { BatteryStatusProvider(systemServices) }

    val networkTypeProvider: NetworkTypeProvider by lazy { NetworkTypeProvider(systemServices) }

    val deviceHeadersFactory: DeviceHeadersFactory by lazy { DeviceHeadersFactory(requestMetadata) }

    val deviceStatsCollector: DeviceStatsCollector by lazy { DeviceStatsCollector(clock, MemoryInfoReader()) }

    val backgroundScope: CoroutineScope by lazy { CoroutineScope(CoroutineDispatchers().io) }

    val placementConfigCache: PlacementConfigCache by lazy {
        PlacementConfigCache(StoredPlacementConfig(preferencesStore(requireApplication()), Gson()))
    }

    val activeAdsRegistry: ActiveAdsRegistry by lazy { ActiveAdsRegistry() }

    val deviceInfoService: DeviceInfoService by lazy {
        DeviceInfoService(
            SessionDeviceSnapshotFactory(deviceStatsCollector, deviceStatusProvider),
            batteryStatusProvider,
            networkTypeProvider
        )
    }

    val appStateProvider: AppStateProvider by lazy {
        AppStateProvider(
            requireApplication(),
            batteryStatusProvider,
            AppDeviceSnapshotFactory(deviceStatsCollector, deviceStatusProvider)
        )
    }

    val adDeviceSnapshotFactory: AdDeviceSnapshotFactory by lazy {
        AdDeviceSnapshotFactory(deviceStatsCollector, deviceStatusProvider)
    }

    val networkInitializer: NetworkInitializer by lazy {
        NetworkInitializer(
            InitializationResultCache(),
            NetworkInitializationService(dispatchers, sessionInfoProvider, privacyService, connectivityChecker, mediationInfoProvider)
        )
    }

    val tokenLocalDataSource: TokenLocalDataSource by lazy { TokenLocalDataSource(preferencesStore(requireApplication())) }

    val tokenStore: TokenStore by lazy { TokenStore(tokenLocalDataSource) }

    val serverTimeStore: ServerTimeStore by lazy { ServerTimeStore(preferencesStore(requireApplication())) }

    val serverTimeProvider: ServerTimeProvider by lazy { ServerTimeProvider(serverTimeStore) }

    val authInterceptor: AuthInterceptor by lazy {
        // The token provider fetches through tokenApi, whose client carries only
        // commonHeadersInterceptor, so refreshing a token does not re-enter this interceptor.
        AuthInterceptor(RefreshingTokenProvider(tokenStore, TokenRemoteDataSource(tokenApi), dispatchers))
    }

    val gson: Gson by lazy {
        val defaultGson = Gson()
        GsonBuilder().registerTypeAdapter(AdapterParams::class.java, AdapterParamsDeserializer(defaultGson))
            .registerTypeAdapter(ServerPayload::class.java, ServerPayloadDeserializer())
            .create()
    }

    val commonHeadersInterceptor: CommonHeadersInterceptor by lazy {
        CommonHeadersInterceptor(appKey, userIdRepository, mediationInfoProvider, requestMetadata, sessionManager, cookieManager)
    }

    val tokenOkHttpClient: OkHttpClient by lazy {
        val interceptor = commonHeadersInterceptor
        val jar = JavaNetCookieJar(cookieManager)
        // A 3 second call timeout bounds token requests; the cookie jar wraps the same
        // cookieManager as the other clients so session cookies stay shared.
        OkHttpClient.Builder().callTimeout(3L, TimeUnit.SECONDS).addInterceptor(interceptor).cookieJar(jar).build()
    }

    // Registers the shared interceptors once, before any client that relies on them is built
    val interceptorsSetup: Unit by lazy {
        // The six adds run exactly once because this lazy is evaluated only on first access;
        // clients built from okHttpClient share InterceptorChain, so the order of these adds is
        // the order interceptors are registered.
        InterceptorChain.add(authInterceptor)
        InterceptorChain.add(MetricsInterceptor(networkMetricsCollector))
        // The retry interceptor here is constructed with 0, while the logs client uses the
        // no-argument constructor.
        InterceptorChain.add(RetryInterceptor(0))
        InterceptorChain.add(ErrorInterceptor())
        InterceptorChain.add(UserAgentInterceptor())
        InterceptorChain.add(commonHeadersInterceptor)
    }

    val timeoutRetrofit: Retrofit by lazy {
        // Same ordering rule as settingsApi: the chain must be filled before this client is used,
        // or its calls go out without auth, metrics, retry, error and header handling.
        interceptorsSetup
        Retrofit.Builder().baseUrl(HostSupplier.getHost())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(timeoutOkHttpClient).build()
    }

    val retrofit: Retrofit by lazy {
        interceptorsSetup
        Retrofit.Builder().baseUrl(HostSupplier.getHost())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(okHttpClient).build()
    }

    val waterfallRetrofit: Retrofit by lazy {
        interceptorsSetup
        Retrofit.Builder().baseUrl(HostSupplier.getHost())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(waterfallOkHttpClient).build()
    }

    val tokenRetrofit: Retrofit by lazy {
        // This client never touches interceptorsSetup and is built without InterceptorChain, so
        // token calls bypass authInterceptor; routing them through it would make token fetches
        // depend on a token.
        Retrofit.Builder().baseUrl(HostSupplier.getHost()).addConverterFactory(GsonConverterFactory.create())
            .client(tokenOkHttpClient).build()
    }

    val logsRetrofit: Retrofit by lazy {
        Retrofit.Builder().baseUrl(HostSupplier.getHost())
            .addConverterFactory(Json.asConverterFactory("application/json; charset=utf-8".toMediaType()))
            .client(
                OkHttpClient.Builder().addInterceptor(AuthInterceptor(StoredTokenProvider(tokenStore)))
                    .addInterceptor(
                        CommonHeadersInterceptor(appKey, userIdRepository, mediationInfoProvider, requestMetadata, sessionManager, cookieManager)
                    ).addInterceptor(RetryInterceptor())
                    .cookieJar(JavaNetCookieJar(cookieManager)).build()
            ).build()
    }

    val initApi: InitApi by lazy { timeoutRetrofit.create(InitApi::class.java) }

    val waterfallApi: WaterfallApi by lazy { waterfallRetrofit.create(WaterfallApi::class.java) }

    val eventsApi: EventsApi by lazy { retrofit.create(EventsApi::class.java) }

    val startApi: StartApi by lazy { retrofit.create(StartApi::class.java) }

    val tokenApi: TokenApi by lazy { tokenRetrofit.create(TokenApi::class.java) }

    val debuggingSuiteInitApi: DebuggingSuiteInitApi by lazy { retrofit.create(DebuggingSuiteInitApi::class.java) }

    val logsApi: LogsApi by lazy { logsRetrofit.create(LogsApi::class.java) }

    val staticConfigApi: StaticConfigApi by lazy {
        Retrofit.Builder().baseUrl("https://static-config.example/")
            .addConverterFactory(GsonConverterFactory.create()).client(staticConfigOkHttpClient).build()
            .create(StaticConfigApi::class.java)
    }

    val inMemoryStaticConfigCache: StaticConfigCache by lazy { InMemoryStaticConfigCache() }

    val persistentStaticConfigCache: StaticConfigCache by lazy {
        PersistentStaticConfigCache(PreferencesStore(requireApplication().staticConfigDataStore), appKey)
    }

    val staticConfigRepository: StaticConfigRepository by lazy {
        StaticConfigRepository(staticConfigApi, appKey, ErrorMapper(), inMemoryStaticConfigCache, persistentStaticConfigCache, clock)
    }

    val initResponseStore: InitResponseStore by lazy {
        StoredInitResponse(PreferencesStore(requireApplication().initDataStore), clock, appKey)
    }

    val initScope: CoroutineScope by lazy { CoroutineScope(SupervisorJob() + dispatchers.io) }

    val initResponseCache: InitResponseCache by lazy {
        InitResponseCache(initResponseStore, staticConfigRepository, clock, initScope, dispatchers)
    }

    val globalCircuitBreakerPolicy: GlobalCircuitBreakerPolicy by lazy {
        GlobalCircuitBreakerPolicy(circuitBreakerStateRepository, staticConfigRepository)
    }

    val userIdRepository: UserIdRepository by lazy { StoredUserIdRepository(preferencesStore(requireApplication())) }

    val latencyTracker: LatencyTracker by lazy { DefaultLatencyTracker() }

    val requestCounter: RequestCounter by lazy { InMemoryRequestCounter() }

    val initRepository: InitRepository by lazy {
        InitRepository(initApi, initResponseCache, adDeviceSnapshotFactory, serverTimeProvider, latencyTracker)
    }

    val circuitBreakerStateRepository: CircuitBreakerStateRepository by lazy {
        StoredCircuitBreakerState(PreferencesStore(requireApplication().circuitBreakerDataStore), requestCounter, appKey)
    }

    val remoteSettings: RemoteSettings by lazy { StoredRemoteSettings(preferencesStore(requireApplication())) }

    val metricsSettings: MetricsSettings by lazy { MetricsSettings(remoteSettings) }

    val networkMetricsCollector: NetworkMetricsCollector by lazy { NetworkMetricsCollector(metricsSettings, dispatchers) }

    val loadCoordinator: LoadCoordinator by lazy { LoadCoordinator() }

    val waterfallResponseMapper: WaterfallResponseMapper by lazy { WaterfallResponseMapper() }

    val defaultWaterfallRepository: WaterfallDataSource by lazy {
        WaterfallRepository(
            WaterfallClient(waterfallApi, waterfallResponseMapper, waterfallResponseMapper, sessionManager),
            ErrorMapper(),
            serverTimeProvider,
            latencyTracker
        )
    }

    val circuitBreakerWaterfallRepository: WaterfallDataSource by lazy {
        WaterfallRepository(
            WaterfallClient(
                CircuitBreakerWaterfallApi(
                    waterfallApi,
                    circuitBreakerStateRepository,
                    dispatchers,
                    metricsSettings,
                    ErrorMapper(),
                    staticConfigRepository,
                    CoroutineScope(SupervisorJob() + dispatchers.io)
                ),
                waterfallResponseMapper,
                waterfallResponseMapper,
                sessionManager
            ),
            ErrorMapper(),
            serverTimeProvider,
            latencyTracker
        )
    }

    val globalCircuitBreakerWaterfallRepository: WaterfallDataSource by lazy {
        WaterfallRepository(
            WaterfallClient(
                GlobalCircuitBreakerWaterfallApi(waterfallApi, globalCircuitBreakerPolicy, ErrorMapper(), networkMetricsCollector),
                waterfallResponseMapper,
                waterfallResponseMapper,
                sessionManager
            ),
            ErrorMapper(),
            serverTimeProvider,
            latencyTracker
        )
    }

    val adExpirationTracker: AdExpirationTracker by lazy {
        // Toggle is read once; when off, the shared no-op object is used for the process lifetime.
        if (XMediatorToggles.isAdExpirationEventEnabled) {
            DefaultAdExpirationTracker(eventReporter, eventTracker, sessionInfoProvider, dispatchers)
        } else {
            NoOpAdExpirationTracker
        }
    }

    /**
     * The tracker is supplied through a lambda so it is not built, with its event reporter and
     * tracker, until first needed.
     */
    val adExpirationNotifier: AdExpirationNotifier by lazy { LazyAdExpirationNotifier { adExpirationTracker } }

    val activityLifecycleState: ActivityLifecycleState by lazy { ActivityLifecycleState() }

    val foregroundTracker: ForegroundTracker by lazy {
        ForegroundTracker(requireApplication(), activityLifecycleState, dispatchers)
    }

    val adRepositoryListener: AdRepositoryListener by lazy { DefaultAdRepositoryListener(adStateNotifier) }

    val adStateNotifier: AdStateNotifier by lazy { DefaultAdStateNotifier(dispatchers) }

    val adRepositoryEventsSource: AdRepositoryEventsSource by lazy { DefaultAdRepositoryEventsSource(adStateNotifier) }

    val adRepositoryEventTracker: AdRepositoryEventTracker by lazy {
        val listener = adRepositoryListener
        val eventsSource = adRepositoryEventsSource
        val tracker = eventTracker
        val reporter = eventReporter
        val scope = CoroutineScope(SupervisorJob() + dispatchers.io)
        DefaultAdRepositoryEventTracker(listener, eventsSource, tracker, reporter, scope)
    }

    val loadRequestsRegistry: LoadRequestsRegistry by lazy { LoadRequestsRegistry() }

    val adRepository: AdRepository by lazy { AdRepository(adExpirationNotifier, adRepositoryListener) }

    val adLoadRegistry: AdLoadRegistry by lazy { InMemoryAdLoadRegistry() }

    val adLoadRegistryObserver: AdLoadRegistryObserver by lazy { AdLoadRegistryObserver(adLoadRegistry) }

    val adSimulationWaterfallRepository: AdSimulationWaterfallRepository by lazy { AdSimulationWaterfallRepository() }

    val cachedWaterfallExecutor: CachedWaterfallExecutor by lazy {
        // Repository choice is fixed at first access: global circuit breaker wins over the
        // per-request circuit breaker, which wins over the plain repository. Toggle changes
        // afterwards have no effect.
        CachedWaterfallExecutor(
            if (XMediatorToggles.isGlobalCircuitBreakerEnabled) {
                globalCircuitBreakerWaterfallRepository
            } else if (XMediatorToggles.isCircuitBreakerEnabled) {
                circuitBreakerWaterfallRepository
            } else {
                defaultWaterfallRepository
            },
            adSimulationWaterfallRepository,
            dispatchers,
            connectivityChecker,
            sessionInfoProvider,
            appInfo,
            requestMetadata,
            mediationInfoProvider,
            appExitInfoService,
            privacyService,
            userStatsRepository,
            adRepository,
            adLoadRegistry,
            sessionManager,
            behavioralStats,
            abTestService
        )
    }

    val waterfallExecutor: DefaultWaterfallExecutor by lazy {
        // Uses the same precedence as cachedWaterfallExecutor; keep the two in step so direct and
        // cached loads hit the same repository.
        DefaultWaterfallExecutor(
            if (XMediatorToggles.isGlobalCircuitBreakerEnabled) {
                globalCircuitBreakerWaterfallRepository
            } else if (XMediatorToggles.isCircuitBreakerEnabled) {
                circuitBreakerWaterfallRepository
            } else {
                defaultWaterfallRepository
            },
            adSimulationWaterfallRepository,
            dispatchers,
            connectivityChecker,
            sessionInfoProvider,
            appInfo,
            requestMetadata,
            mediationInfoProvider,
            appExitInfoService,
            privacyService,
            userStatsRepository,
            adRepository,
            adLoadRegistry,
            sessionManager,
            behavioralStats,
            abTestService
        )
    }

    val adLoaderProvider: AdLoaderProvider by lazy {
        AdLoaderProvider(requireApplication(), waterfallExecutor, loadCoordinator, dispatchers)
    }

    val cachedAdLoaderProvider: CachedAdLoaderProvider by lazy {
        CachedAdLoaderProvider(requireApplication(), cachedWaterfallExecutor, loadCoordinator, dispatchers)
    }

    val requestMetadata: RequestMetadata by lazy { DefaultRequestMetadata(userIdRepository, privacyHeaderProvider) }

    val appExitInfoService: AppExitInfoService by lazy { DefaultAppExitInfoService(sessionInfoProvider, appExitInfoSource) }

    val cachedAdsManager: CachedAdsManager by lazy {
        CachedAdsManager(dispatchers, adRepository, cachedAdLoaderProvider, latencyTracker, adRepositoryListener)
    }

    val adSpaceTracker: AdSpaceTracker by lazy { InMemoryAdSpaceTracker() }

    val cachedAdLoaderFactory: CachedAdLoaderFactory by lazy {
        CachedAdLoaderFactory(dispatchers, adRepository, cachedAdsManager, adSpaceTracker, activeAdsRegistry, adRepositoryListener)
    }

    val adLoaderSelector: AdLoaderSelector by lazy {
        AdLoaderSelector(cachedAdLoaderFactory, adLoaderProvider, dispatchers)
    }

    val sessionStatsDatabase: SessionStatsDatabase by lazy {
        SessionStatsDatabaseProvider.get(requireApplication())
    }

    val sessionStatsRepository: SessionStatsRepository by lazy {
        SessionStatsRepository(sessionStatsDatabase.sessionStatsDao())
    }

    val segmentationStore: SegmentationStore by lazy {
        PreferencesSegmentationStore(preferencesStore(requireApplication()), Gson())
    }

    val behavioralStats: BehavioralStats by lazy {
        // When disabled, the no-op stats object is installed permanently, and dependents such as
        // eventReporter get it too.
        if (XMediatorToggles.isBehavioralStatsReportEnabled) {
            DefaultBehavioralStats(
                sessionStatsTracker,
                purchaseTracker,
                segmentationStore,
                dispatchers,
                clock,
                sessionManager,
                sessionStatsRepository
            )
        } else {
            NoOpBehavioralStats()
        }
    }

    val sessionStatsTracker: SessionStatsTracker by lazy {
        if (XMediatorToggles.isSegmentationSessionStatsEnabled) {
            // The tracker runs on a main-dispatcher scope with SupervisorJob, so one failed child
            // does not cancel the rest.
            val scope = CoroutineScope(SupervisorJob() + dispatchers.main)
            DefaultSessionStatsTracker(
                scope,
                ElapsedTimeCounter(),
                SerialExecutor(scope, dispatchers),
                sessionManager,
                sessionStatsRepository,
                segmentationStore,
                dispatchers
            )
        } else {
            NoOpSessionStatsTracker()
        }
    }

    val impressionRecorder: ImpressionRecorder by lazy {
        // This scope has a SupervisorJob but no dispatcher, so launched work runs on the coroutine
        // default dispatcher.
        ImpressionRecorder(sessionStatsTracker, userStatsRepository, CoroutineScope(SupervisorJob()), impressionStore)
    }

    val sessionManager: SessionManager by lazy { SessionManager(SessionIdFactory(IdGenerator()), dispatchers) }

    val initializationStatus: InitializationStatus by lazy { InitializationStatusHolder(dispatchers) }

    val x3mNetworkRepository: X3MNetworkRepository by lazy { X3MInMemoryNetworkRepository() }

    val networkRepository: NetworkRepository by lazy { InMemoryNetworkRepository() }

    val abTestRepository: ABTestRepository by lazy { HybridABTestRepository(preferencesStore(requireApplication())) }

    val mediationRepository = InMemoryMediationRepository()

    val gestureDetector: GestureDetector by lazy { OneShakeDetector(requireApplication(), debuggingSuiteRepository) }

    val appForegroundDetector: AppForegroundDetector by lazy { AppForegroundDetector(requireApplication()) }

    val appForegroundMonitor: AppForegroundMonitor by lazy { AppForegroundMonitor(appForegroundDetector) }

    val packageManagerService: PackageManagerServiceDefault by lazy { PackageManagerServiceDefault() }

    val placementRepository: PlacementRepository by lazy { InMemoryPlacementRepository() }

    val debuggingSuiteRepository: DebuggingSuiteRepository by lazy {
        DebuggingSuiteRepositoryDefault(
            networkRepository,
            x3mNetworkRepository,
            abTestService,
            mediationService,
            debuggingSuiteInitApi,
            mediationInfoProvider,
            dispatchers,
            packageManagerService,
            placementRepository
        )
    }

    val eventViewerRepository: InMemoryEventViewerRepository by lazy { InMemoryEventViewerRepository() }

    val healthCheckGateResolver: HealthCheckGateResolver by lazy { HealthCheckGateResolver(healthCheckRepository) }

    val healthCheckRepository: HealthCheckRepository by lazy { InMemoryHealthCheckRepository() }

    val healthCheckSettingsRepository: HealthCheckSettingsRepository by lazy {
        DataStoreHealthCheckSettingsRepository(preferencesStore(requireApplication()))
    }

    val healthCheckService: DefaultHealthCheckService by lazy {
        DefaultHealthCheckService(healthCheckRepository, healthCheckGateResolver, healthCheckSettingsRepository)
    }

    val healthCheckReportService: HealthCheckReportService by lazy { DefaultHealthCheckReportService(clock) }

    val healthCheckBadgeNotifier: HealthCheckBadgeNotifier by lazy {
        DefaultHealthCheckBadgeNotifier(
            { debuggingSuiteRepository.isLoomitScope() },
            healthCheckSettingsRepository,
            activityProvider = { activityProvider.provide() }
        )
    }

    val healthCheckCollector: HealthCheckCollector by lazy {
        DefaultHealthCheckCollector(
            healthCheckGateResolver,
            clock,
            HealthCheckAnalyzerFactory(privacyService),
            healthCheckRepository,
            healthCheckReportService,
            healthCheckBadgeNotifier,
            requireApplication()
        )
    }

    val testingToolsService: TestingToolsService by lazy {
        TestingToolsService(x3mNetworkRepository, DefaultTestingToolsRepository())
    }

    val getSelectedNetwork: GetSelectedNetwork by lazy {
        GetSelectedNetwork(debuggingSuiteRepository, selectedNetworkRepository, networkStatusService)
    }

    val adapterStatusMapperService: AdapterStatusMapperService by lazy {
        val statusDispatchers = CoroutineDispatchers()
        ReflectionAdapterStatusMapperService(adapterRegistry, statusDispatchers)
    }

    val networkStatusService: NetworkStatusService by lazy {
        NetworkStatusService(x3mNetworkRepository, networkStatusMapperService, CoroutineDispatchers())
    }

    val mediationService: MediationService by lazy {
        MediationService(mediationRepository, adapterStatusMapperService, CoroutineDispatchers())
    }

    val abTestService: ABTestService by lazy { ABTestService(abTestRepository, CoroutineDispatchers()) }

    val userStatsRepository: UserStatsRepository by lazy {
        UserStatsRepository(clock, preferencesStore(requireApplication()), sessionManager, dispatchers)
    }

    val privacyHeaderProvider: HeaderProvider by lazy { PrivacyHeaderProvider(privacySettings) }

    val loggersFactory: LoggersFactory by lazy { LoggersFactory() }

    val adSpaceRegistry: AdSpaceRegistry by lazy { AdSpaceRegistry(AdSpaceMapper()) }

    val adShowGuard: AdShowGuard by lazy { AdShowGuard() }

    val cappingChecker: DefaultCappingChecker by lazy { DefaultCappingChecker(cappingPeriods, cappingRulesProvider) }

    val cappingPeriods: CappingPeriods by lazy { CappingPeriods }

    val cappingRulesProvider: CappingRulesProvider by lazy { CappingRulesProvider(cappingRepository) }

    val cappingCounterFactory: CappingCounterFactory by lazy {
        CappingCounterFactory(clock, sessionManager, cappingPeriods)
    }

    val cappingRepository: CappingRepository by lazy {
        CappingRepository(cappingDataSources, cappingPeriods, cappingCounterFactory)
    }

    val cappingDataSources: CappingDataSources by lazy {
        CappingDataSources(sessionCappingSource, impressionCappingSource, purchaseCappingSource, userStatsCappingSource)
    }

    val impressionCappingSource: CappingDataSource by lazy { ImpressionCappingSource(impressionStore) }

    val sessionCappingSource: CappingDataSource by lazy { SessionCappingSource(sessionStatsTracker) }

    val purchaseCappingSource: CappingDataSource by lazy { PurchaseCappingSource(purchaseTracker) }

    val userStatsCappingSource: CappingDataSource by lazy {
        UserStatsCappingSource(mediationInfoProvider, userStatsRepository)
    }

    val eventTracker: EventTracker by lazy {
        val info = appInfo
        val session = sessionManager
        val metadata = requestMetadata
        val privacy = privacyService
        val userStats = userStatsRepository
        val snapshotProvider = AdRepositorySnapshotProvider(adRepository)
        EventTracker(IdGenerator(), session, mediationInfoProvider, privacy, snapshotProvider, userStats, metadata, info)
    }

    val networkStatusMapperService: NetworkStatusMapperService by lazy {
        val statusDispatchers = CoroutineDispatchers()
        val service = ReflectionNetworkStatusMapperService(adapterRegistry, statusDispatchers)
        val list = listOf(MetaViaAdMobNetworkStatusProvider(statusDispatchers))
        CacheNetworkStatusMapperService(service, list, statusDispatchers)
    }

    val adSpaceCache: AdSpaceCache by lazy { AdSpaceCache() }

    val appEventTracker: AppEventTracker by lazy {
        // The default tracker is used only when the toggle is on and appKey is already set; if
        // this lazy is read earlier it is fixed to the no-op for the whole process.
        if (XMediatorToggles.isAppEventTrackerEnabled && isAppKeyInitialized()) {
            DefaultAppEventTracker(mediationRegistry, eventTracker, eventReporter)
        } else {
            NoOpAppEventTracker()
        }
    }

    val purchaseRepository: PurchaseRepository by lazy { PurchaseRepository(sessionStatsDatabase.purchaseDao()) }

    val purchaseTracker: PurchaseTracker by lazy {
        // Same one-time rule as appEventTracker: reading this before appKey is set locks in the
        // no-op tracker.
        if (XMediatorToggles.isPurchasesSegmentationEnabled && isAppKeyInitialized()) {
            DefaultPurchaseTracker(purchaseRepository, purchaseService, sessionManager, IdGenerator(), Clock())
        } else {
            NoOpPurchaseTracker()
        }
    }

    val purchaseRemoteDataSource: PurchaseRemoteDataSource by lazy {
        val api = retrofit.create(PurchaseApi::class.java)
        PurchaseRemoteDataSource(api, serverTimeProvider)
    }

    val purchaseService: PurchaseService by lazy {
        val repository = purchaseRepository
        val remoteDataSource = purchaseRemoteDataSource
        val eventFactory = PurchaseEventFactory(
            sessionManager,
            appInfo,
            requestMetadata,
            mediationInfoProvider,
            userStatsRepository,
            privacyService
        )
        PurchaseService(repository, remoteDataSource, eventFactory)
    }

    val adOpportunityTracker: AdOpportunityTracker by lazy {
        // Same one-time rule; capping is applied only if its own toggle is on, otherwise the no-op
        // checker lets every opportunity through.
        if (XMediatorToggles.isAdOpportunityEventTrackerEnabled && isAppKeyInitialized()) {
            val tracker = eventTracker
            val reporter = eventReporter
            val checker: CappingChecker = if (XMediatorToggles.isCappingEnabled) cappingChecker else NoOpCappingChecker
            DefaultAdOpportunityTracker(tracker, reporter, checker, adRepository, adSpaceRegistry, adSpaceTracker)
        } else {
            NoOpAdOpportunityTracker()
        }
    }

    val impressionRepository: ImpressionRepository by lazy {
        ImpressionRepository(sessionStatsDatabase.impressionDao())
    }

    val impressionStore: ImpressionStore by lazy {
        if (XMediatorToggles.isImpressionDatabaseEventsEnabled) {
            DatabaseImpressionStore(impressionRepository, Clock(), sessionManager)
        } else {
            NoOpImpressionStore()
        }
    }

    val cappingService: CappingService by lazy {
        if (XMediatorToggles.isCappingEnabled) {
            DefaultCappingService(cappingEventRecorder, cappingPeriods, impressionStore)
        } else {
            NoOpCappingService()
        }
    }

    val cappingEventRecorder: CappingEventRecorder by lazy {
        CappingEventRecorder(
            cappingRepository,
            CoroutineScope(dispatchers.main + SupervisorJob()),
            ElapsedTimeCounter(),
            SerialExecutor(CoroutineScope(dispatchers.default + SupervisorJob()), dispatchers),
            dispatchers
        )
    }

    val launchCounter: LaunchCounter by lazy { LaunchCounter(launchCountRepository) }

    val adapterInitParamsFactory: AdapterInitParamsFactory by lazy {
        AdapterInitParamsFactory(mediationInfoProvider, privacyService)
    }

    val adaptersInitializer: AdaptersInitializer by lazy {
        AdaptersInitializer(adapterInitParamsFactory, mediationRegistry, CoroutineScope(dispatchers.io))
    }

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

    // Initialized only once the initialization has started and produced a result
    fun isInitialized(): Boolean {
        // Assumes initializationStatus is an InitializationStatusHolder; any other implementation
        // makes this cast throw.
        val state = (initializationStatus as InitializationStatusHolder).state
        val result = state.result
        // Not started wins first; then no result and no error means in progress; a result means
        // completed; otherwise an error is present and it failed. Only completed returns true.
        val status = if (!state.started.get()) {
            InitializationNotStarted
        } else if (result == null && state.error == null) {
            InitializationInProgress
        } else if (result != null) {
            InitializationCompleted(result.value)
        } else {
            InitializationFailed
        }
        val isInitialized = status is InitializationCompleted
        XMediatorLogger.debug(Category.serviceLocator) { "isInitialized: $isInitialized" }
        return isInitialized
    }

    fun createTrackersProvider(): TrackersProvider {
        return TrackersProvider(
            { isAppKeyInitialized() },
            {
                DefaultAppTrackers(
                    CoroutineScope(SupervisorJob() + CoroutineDispatchers().io),
                    purchaseTracker,
                    adOpportunityTracker,
                    appEventTracker
                )
            }
        )
    }

    fun createAdRepositoryInspectorViewModel(): AdRepositoryInspectorViewModel {
        val dataProvider = AdRepositoryInspectorDataProviderDefault(
            adRepository,
            cachedAdsManager,
            placementRepository,
            CoroutineScope(SupervisorJob() + CoroutineDispatchers().io)
        )
        return AdRepositoryInspectorViewModel(
            dataProvider,
            CoroutineScope(SupervisorJob() + CoroutineDispatchers().main),
            adRepositoryListener,
            adRepositoryEventsSource,
            { sessionManager.currentSession() },
            AdRepositoryDefaults
        )
    }

    fun createMediationCore(activity: Activity, testMode: Boolean, verboseLogging: Boolean): MediationCore {
        val application = activity.application
        // Held weakly so the core does not keep the activity alive after it is destroyed.
        val reference = WeakReference(activity)
        return MediationCore(
            sessionManager,
            dispatchers,
            InitRequestFactory(
                testMode,
                verboseLogging,
                appInfo,
                requestMetadata,
                appExitInfoService,
                privacyService,
                mediationInfoProvider,
                sessionManager,
                userStatsRepository,
                behavioralStats,
                abTestService
            ),
            networkInitializer,
            initRepository,
            requestCounter,
            application,
            reference,
            connectivityChecker,
            sessionInfoProvider,
            mediationInfoProvider,
            deviceInfoService,
            appStateProvider,
            AppStartReporter(
                backgroundScope,
                deviceStatusProvider,
                installInfoProvider,
                deviceHeadersFactory,
                startApi,
                appInfo,
                mediationInfoProvider,
                sessionManager,
                requestMetadata,
                appExitInfoService,
                testMode,
                verboseLogging,
                privacyService,
                userStatsRepository,
                serverTimeProvider
            ),
            AppLifecycleLogger(),
            privacySettings,
            remoteSettings,
            metricsSettings,
            circuitBreakerStateRepository,
            userIdRepository,
            debuggingSuiteRepository,
            appInfo,
            eventViewerSettings,
            gestureDetector,
            preferencesStore(application),
            userStatsRepository,
            placementConfigCache,
            adDeviceSnapshotFactory,
            CachedAdsPreloader(CacheWarmup(cachedAdLoaderFactory)),
            sessionStatsTracker,
            behavioralStats,
            adEventForwarder,
            mediationRegistry,
            purchaseTracker,
            activeAdsRegistry,
            cappingService,
            launchCounter,
            adaptersInitializer,
            healthCheckCollector,
            healthCheckGateResolver,
            AdSpaceLifecycleHandler(adSpaceTracker),
            adRepositoryListener,
            appForegroundMonitor,
            adRepositoryEventsSource,
            adRepositoryEventTracker,
            loadRequestsRegistry,
            EagerAdLoader(
                { XMediatorToggles.adRepositoryEagerSimplifiedLoad },
                { placementId -> XMediatorAds.AppOpen.internalLoad(placementId) },
                { placementId -> XMediatorAds.Interstitial.internalLoad(placementId) },
                { placementId -> XMediatorAds.Rewarded.internalLoad(placementId) }
            )
        )
    }

    fun createFullscreenAd(type: AdType, requestConfig: AdRequestConfig, placementId: String): FullscreenAd {
        // Each fullscreen ad gets a fresh random id that tags its logger, events dispatcher and
        // show tracker.
        val adInstanceId = UUID.randomUUID().toIdString()
        val logger = AdTypeLogger(type, adInstanceId, placementId)
        val eventsDispatcher = createAdEventsDispatcher(placementId, type, adInstanceId)
        val selector = adLoaderSelector
        val request = AdRequestContext(requestConfig)
        val placements = DomainProviders.cachedPlacements.resolve(request)
        val loadStrategy: AdLoadStrategy
        // Placements configured for caching load through the cached loader, the rest load directly
        if ((placements.primary + placements.secondary).contains(PlacementEntry(placementId, false, false))) {
            val cachedLoader = selector.cachedLoaderFactory.create(request)
            loadStrategy = CachedAdLoadStrategy(cachedLoader, request, selector.dispatchers)
        } else {
            val provider = selector.loaderProvider
            val loader = DirectAdLoader(
                provider.application,
                provider.waterfallExecutor,
                request,
                provider.loadCoordinator,
                provider.dispatchers
            )
            loadStrategy = DirectAdLoadStrategy(loader, request)
        }
        val showTracker = ShowTracker(adInstanceId, placementId, type, adSpaceRegistry)
        val showHandler = AdShowHandler(type, eventsDispatcher, connectivityChecker, impressionRecorder, showTracker)
        return FullscreenAd(
            adInstanceId,
            placementId,
            type,
            dispatchers,
            logger,
            showHandler,
            eventsDispatcher,
            ShowLock(),
            loadStrategy,
            activeAdsRegistry,
            adShowGuard,
            adExpirationNotifier
        )
    }

    fun createBannerController(
        adStateNotifier: AdStateNotifier,
        placementId: String,
        format: BannerFormat,
        size: Banner.Size?,
        listener: BannerEventsListener?,
        container: BannerContainer?,
    ): BannerController {
        // Throws if initialize has not set the application yet, before any loader is built.
        val application = requireApplication()
        val type = format.toAdType()
        val loaderFactory = BannerLoaderFactory(
            placementId,
            application,
            type,
            size,
            dispatchers,
            networkInitializer,
            placementConfigCache,
            mediationRegistry
        )
        val adSpaceResolver = BannerAdSpaceResolver(format, AdSpaceMapper())
        // Every banner controller shares the single bannerRefreshTimer.
        return BannerController(loaderFactory, bannerRefreshTimer, adStateNotifier, adSpaceResolver, placementId, format, listener, container)
    }

    fun createNetworkAdLoader(
        networkId: String,
        adapterConfig: NetworkAdapterConfig?,
        parameters: AdapterParameters?,
        application: Application,
        instanceId: String?,
    ): NetworkAdLoader {
        return NetworkAdLoader(
            networkId,
            adapterConfig,
            parameters,
            networkInitializer,
            privacyService,
            connectivityChecker,
            application,
            instanceId,
            activityProvider
        )
    }

    fun createAdEventsDispatcher(placementId: String, type: AdType, adInstanceId: String): AdEventsDispatcher {
        val sessionInfo = AdTypeSessionInfo(type, sessionInfoProvider)
        // Settings are looked up per ad type, so each dispatcher reports with the settings for its
        // own type.
        val adTypeSettings = DomainProviders.adTypeSettings(type)
        val reporter = eventReporter
        val factory = EventPayloadFactory(placementId, type, sessionManager)
        val saveViewerEvent = SaveViewerEvent(clock, eventViewerRepository, eventViewerSettings, debuggingSuiteRepository)
        return AdEventsDispatcher(
            sessionInfo,
            adTypeSettings,
            reporter,
            eventTracker,
            factory,
            saveViewerEvent,
            adInstanceId,
            adLoadRegistry,
            IdGenerator(),
            dispatchers
        )
    }
}
