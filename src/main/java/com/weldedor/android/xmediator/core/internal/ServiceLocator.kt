package com.weldedor.android.xmediator.core.internal

import android.app.Application
import com.drabenex.xmediator.core.domain.mediation.MediationRegistry
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.domain.context.ToggleableActivityProvider
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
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

    val mediationRegistry = MediationRegistry()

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
        OrderedInterceptor.register(HostSwitchingInterceptor(hostFailureHandler))
        OrderedInterceptor.register(PacingInterceptor())
        OrderedInterceptor.register(CircuitBreakerInterceptor(globalCircuitBreaker))
        OrderedInterceptor.register(GzipRequestInterceptor())
        OrderedInterceptor.register(RoundTripLatencyInterceptor())
        OrderedInterceptor.register(ErrorLoggingInterceptor.INSTANCE)
    }
}
