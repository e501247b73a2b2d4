/*
 * Drives one banner placement. A load asks the placement load handler. On success, the adapter's
 * view goes into the container, a BannerAd starts, and the refresh timer is armed when the
 * waterfall gives a millisecond interval. A no fill or a request error is reported and retried
 * with backoff. The refresh action and every retry call startLoad again, which admits one load at
 * a time and reuses the last custom properties. Retries pause while the app is in the background
 * or offline, tracked by two flows collected from init. Coroutines run on the main dispatcher, in
 * a scope that destroy cancels.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.toIdString
import com.weldedor.android.xmediator.core.banner.BannerAd
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.internal.AdFormat2
import com.weldedor.android.xmediator.core.internal.AdLoadData
import com.weldedor.android.xmediator.core.internal.AdResult
import com.weldedor.android.xmediator.core.internal.AdaptiveBannerSizeProvider
import com.weldedor.android.xmediator.core.internal.AdaptiveBannerSizeService
import com.weldedor.android.xmediator.core.internal.AdTypeLoader
import com.weldedor.android.xmediator.core.internal.AdapterResultMapper
import com.weldedor.android.xmediator.core.internal.AppDisabledError
import com.weldedor.android.xmediator.core.internal.BannerContainer
import com.weldedor.android.xmediator.core.internal.BaseRecord
import com.weldedor.android.xmediator.core.internal.ElapsedTimer
import com.weldedor.android.xmediator.core.internal.EventDefaults
import com.weldedor.android.xmediator.core.internal.InternalLoadResult
import com.weldedor.android.xmediator.core.internal.EventDispatcher
import com.weldedor.android.xmediator.core.internal.LifecycleFlowProvider
import com.weldedor.android.xmediator.core.internal.LoadablePair
import com.weldedor.android.xmediator.core.internal.Milliseconds
import com.weldedor.android.xmediator.core.internal.NoFillResult
import com.weldedor.android.xmediator.core.internal.PausableTaskScheduler
import com.weldedor.android.xmediator.core.internal.PlacementDisabledError
import com.weldedor.android.xmediator.core.internal.RequestErrorResult
import com.weldedor.android.xmediator.core.internal.RetryScheduler
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import com.weldedor.android.xmediator.core.internal.UptimeClock
import com.weldedor.android.xmediator.core.internal.ViewabilityFrameLayout
import java.util.UUID
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * A banner of one placement. Its [view] goes into the app's layout; [load] fills it through the
 * placement's waterfall, and while the view shows in the foreground the placement's refresh
 * interval (the waterfall's auto refresh) loads it again; a failed load is retried with backoff.
 * [listener] hears how each load and show go.
 */
public class Banner internal constructor(
    public val placementId: String,
    public val size: Size,
    application: Application,
) {
    /** What the banner tells the app; every callback does nothing unless overridden. */
    public interface Listener : LoadListener, ShowListener {
        /** The network reported an impression of the ad it shows. */
        public fun onNetworkImpression(loadResult: LoadResult) {}

        public fun onPrebiddingFinished(result: PrebiddingResults) {}
    }

    /** The banner sizes, in dp. */
    public sealed class Size(public val width: Int, public val height: Int) {
        public object Phone : Size(320, 50)
        public object Tablet : Size(728, 90)
        public object Mrec : Size(300, 250)

        /** Fills [width] dp (at most [maxWidth] when given) with a height fitting that width. */
        public class Adaptive(width: Int, height: Int, public val maxWidth: Int?) : Size(width, height) {
            public companion object {
                /** The adaptive size for [activity]'s screen, or for [maxWidth] dp when given (with adaptive_banner_delegated_size, a registered network's own height first). */
                @JvmStatic
                public fun create(activity: Activity, maxWidth: Int?): Size = AdaptiveBannerSizeProvider(activity).let {
                    // The toggle picks whether resolveSize runs on the plain provider or on a
                    // service built from the adapter registry and that provider.
                    if (XMediatorToggles.adaptiveBannerDelegatedSize) AdaptiveBannerSizeService(activity, ServiceLocator.adapterRegistry, it) else it
                }.resolveSize(maxWidth)
            }
        }
    }

    public val uuid: String = toIdString(UUID.randomUUID())

    internal val logger = AdTypeLogger(AdType.BANNER, uuid, placementId)

    internal val eventDispatcher: EventDispatcher = ServiceLocator.createLifecycle(placementId, AdType.BANNER, uuid)

    /**
     * The handler is chosen by format and size; an adaptive size reaches it with its width only,
     * as toBannerSize maps it.
     */
    private val loadHandler = ServiceLocator.placementLoadHandler(AdFormat2.Banner(size.toBannerSize()), placementId)

    /** The view the app adds to its layout; the loaded ad's view shows inside its sized container. */
    private val bannerContainer = BannerContainer(application, size)

    internal val viewable: ViewabilityFrameLayout get() = bannerContainer.initialBannerView

    /**
     * The non-null assertion throws if the container has no inner frame, and both loading and
     * destroy go through it.
     */
    private val adContainer: FrameLayout get() = bannerContainer.container!!

    public val view: View get() = viewable

    public var listener: Listener? = null
        /**
         * The setter is renamed on the JVM so the generated setter does not clash with setListener
         * below.
         */
        @JvmName("replaceListener") set

    public var adSpace: String? = null
        /**
         * An ad already showing gets the new space at once; with no ad, only the field changes.
         */
        @JvmName("replaceAdSpace") set(value) {
            field = value
            bannerAd?.adSpace = value
        }

    public val isReady: Boolean get() = bannerAd?.isReady == true

    // Load results and adapter callbacks reach the listener on the main thread.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main + BannerExceptionHandler(CoroutineExceptionHandler))

    /**
     * The timer has its own supervisor job outside scope, so scope.cancel leaves it running and
     * destroy stops it separately; it counts only while the view is shown.
     */
    private val refreshTimer = DefaultRefreshTimerFactory().create(SupervisorJob() + Dispatchers.Main, "Banner-Refresh", uuid, viewable.beingShownFlow)

    /** Failed loads are retried with the SDK's default backoff, held while the app is in the background or offline. */
    private val retryTasks = PausableTaskScheduler("Banner-Retry", uuid, ServiceLocator.connectivityStateManager)
    /**
     * Holds the backoff between failed loads and schedules each retry on retryTasks; onLoaded
     * resets it after a success.
     */
    private val retryScheduler = RetryScheduler(EventDefaults.defaultBackoff, retryTasks)
    /**
     * Both start true, and updateRetryTimerState lets retries run only when both are true.
     */
    internal var isForeground = true
    internal var isOnline = true

    private val loadTimer = ElapsedTimer()
    private var loadJob: Job? = null
    /**
     * Kept across loads, so refreshes, retries and performLoad reuse the properties from the last
     * load call.
     */
    private var customProperties = CustomProperties()
    private var bannerAd: BannerAd? = null

    init {
        scope.launch { LifecycleFlowProvider().lifecycleFlow.collect { AppVisibilityRetryBlock(it, this@Banner)() } }
        scope.launch { ServiceLocator.connectivityStateManager.connectedState.collect { ConnectivityRetryBlock(this@Banner)(it) } }
    }

    public fun setListener(listener: Listener?) {
        this.listener = listener
    }

    public fun setAdSpace(adSpace: String?) {
        this.adSpace = adSpace
    }

    public fun load() {
        // Stores empty properties, so later refreshes and retries also load without any.
        load(CustomProperties())
    }

    public fun load(customProperties: CustomProperties) {
        // The properties are stored even when a load is running and startLoad drops this call, so
        // the next load uses them.
        this.customProperties = customProperties
        startLoad()
    }

    /** Loads with the last custom properties, as the simplified API does. */
    internal fun performLoad() {
        startLoad()
    }

    /**
     * The timers stop first so no refresh or retry calls startLoad during teardown; cancelling the
     * scope last also ends the init collectors and any load in flight.
     */
    public fun destroy() {
        logger.log(Level.INFO) { "destroy()" }
        refreshTimer.stop()
        cancelRetry()
        bannerAd?.destroy()
        bannerAd = null
        adContainer.removeAllViews()
        scope.cancel()
    }

    /** A load runs at a time; a pending refresh gives way to it. */
    private fun startLoad() {
        logger.log(Level.INFO) { "load()" }
        // A load requested while one is in flight is dropped, not queued.
        if (loadJob?.isActive == true) {
            logger.log(Level.INFO) { "Already loading" }
            return
        }
        // Clearing the pending action keeps an armed refresh from firing a second load over this
        // one, and retries are cleared for the same reason.
        refreshTimer.pendingAction = null
        cancelRetry()
        loadTimer.startTimer()
        loadJob = scope.launch { InternalLoadBlock(this@Banner, customProperties)() }
    }

    /**
     * The handler answers with either the loaded pair or the error result that handleResult sorts.
     */
    internal suspend fun resolveAdProvider(properties: CustomProperties): Either<AdResult, LoadablePair> =
        loadHandler.handleRequest(AdLoadData(placementId, properties))

    internal fun handleResult(result: Either<AdResult, LoadablePair>) {
        // Only no fill and request errors retry; a disabled placement or app is reported once and
        // stays idle until the next load call.
        when (result) {
            is Either.Success -> onLoaded(result.value)
            is Either.Error -> when (val error = result.error) {
                is PlacementDisabledError -> failLoad(LoadError.PlacementDisabled, null)
                is AppDisabledError -> failLoad(LoadError.AppDisabled, null)
                is NoFillResult -> {
                    // Only a no fill carries a load result, mapped to the public type so the
                    // listener sees its instances.
                    failLoad(LoadError.NoFill, AdapterResultMapper.toLoadResult(error.loadResult))
                    // The listener hears of the failure first, and the retry later reruns
                    // startLoad with the stored properties.
                    retryScheduler.scheduleNext(true, ::startLoad)
                }
                is RequestErrorResult -> {
                    failLoad(LoadError.RequestFailed(error.error), null)
                    retryScheduler.scheduleNext(true, ::startLoad)
                }
            }
        }
    }

    /** Holds or restarts a pending retry after the app's visibility or the connectivity changed. */
    internal fun updateRetryTimerState() {
        // For example, going offline in the foreground sets false and holds a pending retry;
        // coming back online with the app visible sets true again.
        retryTasks.foreground = isForeground && isOnline
        retryTasks.reevaluate()
    }

    internal fun log(level: Level, message: () -> String) {
        logger.log(level, message)
    }

    private fun cancelRetry() {
        retryTasks.pendingTask = null
        retryTasks.job?.cancel()
    }

    private fun failLoad(loadError: LoadError, loadResult: LoadResult?) {
        logger.log(Level.INFO) { "Load failed: $loadError" }
        // The listener is read now, so a listener replaced since the load started gets the
        // failure.
        listener?.onFailedToLoad(loadError, loadResult)
    }

    /** The new ad (an ad repository's cached ad taken through the fallback) replaces the shown one in the container and starts its own tracking. */
    private fun onLoaded(loaded: LoadablePair) {
        // The fallback is cast to BannerAdapter, and any other type throws here.
        val adapter = loaded.fallback as BannerAdapter
        logger.log(Level.INFO) { "Loaded ${loaded.config.networkDescription()}" }
        // The old ad and its view are removed before the new view is added, so the container never
        // holds two ads.
        bannerAd?.destroy()
        adContainer.removeAllViews()
        // An adapter with no view leaves the container empty, yet its ad still starts and refresh
        // is still armed.
        adapter.view?.let { adView ->
            (adView.parent as? ViewGroup)?.removeView(adView)
            // The view is first detached from any earlier parent, since Android refuses a child
            // that already has one; it then fills the container.
            adContainer.addView(adView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        retryScheduler.reset()
        // The time since startLoad began is passed as the perceived load, while network refreshes
        // pass null.
        startAd(adapter, loaded.config, loadTimer.elapsed())
        scheduleRefresh(loaded.config.adConfiguration.autoRefresh)
    }

    /** The network loaded a new ad in [adapter]'s view on its own: it replaces the shown one, the adapter kept. */
    internal fun refreshBannerByNetwork(adapter: BannerAdapter, result: InternalLoadResult) {
        // The old ad is destroyed but keeps its adapter, which backs the new ad; the container
        // keeps the same view.
        bannerAd?.destroy(reuseAdapter = true)
        // Nothing is re-armed here, so the refresh timer from the last load is left as it was.
        startAd(adapter, result, null)
    }

    private fun startAd(adapter: BannerAdapter, config: InternalLoadResult, perceivedLoad: Long?) {
        // Each ad gets this banner, the outer view for viewability and the shared dispatcher, with
        // a loader built fresh for it.
        val ad = BannerAd(
            this,
            adapter,
            viewable,
            config,
            logger,
            AdTypeLoader(AdType.BANNER, eventDispatcher, UptimeClock(), null),
            eventDispatcher,
            viewabilityConfigurationService = ServiceLocator.viewabilityConfigurationService,
            adLifecycleFactory = ServiceLocator.adLifecycleFactory,
            internalLoadResultFactory = ServiceLocator.waterfallResolver,
            expirationService = ServiceLocator.expirationService,
        )
        bannerAd = ad
        ad.start(perceivedLoad)
    }

    /** A placement with a refresh interval loads again once its view showed that long. */
    private fun scheduleRefresh(autoRefresh: BaseRecord) {
        // Any other auto refresh value arms nothing, and startLoad already cleared the pending
        // action, so no refresh follows.
        if (autoRefresh !is Milliseconds) return
        refreshTimer.pendingAction = {
            logger.log(Level.INFO) { "Refreshing after ${autoRefresh.refresh} ms" }
            startLoad()
        }
        // The interval is in milliseconds: a value of 30000 loads again after thirty seconds of
        // the view being shown.
        refreshTimer.schedule(autoRefresh.refresh)
    }

    public companion object {
        @JvmStatic
        public fun create(placementId: String, size: Size): Banner = createFrom(placementId, size, null)

        /** Builds the banner; one made through a public SDK surface is told to the health check. */
        internal fun createFrom(placementId: String, size: Size, sdkInterface: SdkInterface?): Banner {
            sdkInterface?.let { HealthCheck.adCreated(it, placementId, AdType.BANNER) }
            return Banner(placementId, size, ServiceLocator.requireApplication())
        }

        /**
         * An adaptive size keeps only its width, so its height and maxWidth do not reach the
         * loader.
         */
        private fun Size.toBannerSize(): BannerSize = when (this) {
            Size.Phone -> BannerSize.Phone
            Size.Tablet -> BannerSize.Tablet
            Size.Mrec -> BannerSize.Mrec
            is Size.Adaptive -> BannerSize.Adaptive(width)
        }
    }
}
