/*
 * Manages one loaded banner adapter from the moment it is shown until it is destroyed. `start`
 * marks the banner ready and reports the show to the health check and the listener. It then
 * attaches a show listener, begins expiration observation and picks one impression path. That path
 * is the impression notifier when the missing-impression toggle is on, nothing when the network
 * reports impressions itself, or otherwise viewability tracking, whose results reach
 * `onImpressionResult`. `releaseTrackers` tears down whichever tracker is active; it runs before a
 * new tracker starts and from `destroy`. `destroy` detaches the listeners and destroys the adapter
 * unless the network refreshes it and reuse is requested.
 */
package com.weldedor.android.xmediator.core.banner

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.useImpressionCallback
import com.drabenex.xmediator.core.domain.banner.AdSpaceUpdatable
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.networkName
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.internal.AdConfigProvider
import com.weldedor.android.xmediator.core.internal.AdLifecycleFactory
import com.weldedor.android.xmediator.core.internal.AdStateHandler
import com.weldedor.android.xmediator.core.internal.AdTypeLoader
import com.weldedor.android.xmediator.core.internal.AdTypeLogging
import com.weldedor.android.xmediator.core.internal.AnalyticsEventRouter
import com.weldedor.android.xmediator.core.internal.BannerNotShownViolation
import com.weldedor.android.xmediator.core.internal.BannerShowListener
import com.weldedor.android.xmediator.core.internal.DefaultCapability
import com.weldedor.android.xmediator.core.internal.DelayStateProvider
import com.weldedor.android.xmediator.core.internal.DispatcherHolder
import com.weldedor.android.xmediator.core.internal.EmptyConsentPolicy
import com.weldedor.android.xmediator.core.internal.EmptyContract2
import com.weldedor.android.xmediator.core.internal.EventDispatcher
import com.weldedor.android.xmediator.core.internal.ImpressionNotifier
import com.weldedor.android.xmediator.core.internal.ImpressionNotifier2
import com.weldedor.android.xmediator.core.internal.ImpressionResult
import com.weldedor.android.xmediator.core.internal.ImpressionSuccess
import com.weldedor.android.xmediator.core.internal.ImpressionTracker
import com.weldedor.android.xmediator.core.internal.InternalLoadResult
import com.weldedor.android.xmediator.core.internal.LoadedResult
import com.weldedor.android.xmediator.core.internal.NetworkAutorefreshListener
import com.weldedor.android.xmediator.core.internal.ResultCode
import com.weldedor.android.xmediator.core.internal.Tagged
import com.weldedor.android.xmediator.core.internal.ValueWrapper
import com.weldedor.android.xmediator.core.internal.ViewabilityConfigurationService
import com.weldedor.android.xmediator.core.internal.WaterfallResolver
import com.weldedor.android.xmediator.core.internal.update

import kotlinx.coroutines.CoroutineScope

/**
 * @suppress
 */
internal class BannerAd(
    internal val banner: Banner,
    adapter: BannerAdapter,
    private val viewable: DelayStateProvider?,
    private val loadResult: InternalLoadResult,
    private val adTypeLogger: AdTypeLogger,
    adNotifierProvider: AdTypeLoader,
    notifierService: EventDispatcher,
    impressionTrackerFactory: EmptyContract2 = EmptyConsentPolicy(),
    private val viewabilityConfigurationService: ViewabilityConfigurationService,
    private val impressionNotifierFactory: Tagged = AdTypeLogging(
        adTypeLogger,
        viewabilityConfigurationService
    ),
    adLifecycleFactory: AdLifecycleFactory,
    internalLoadResultFactory: WaterfallResolver,
    private val expirationService: AdConfigProvider
) {
    /**
     * Set only by `start`, and nothing in this class clears it, so `isReady` stays true even after
     * `destroy`.
     */
    private var ready = false
    val isReady: Boolean get() = ready

    /**
     * The setter first pushes the value to the active impression notifier, if there is one. When
     * the real-time toggle is on and the adapter implements `AdSpaceUpdatable`, it also pushes it
     * to the adapter, and only then stores it. Before `start` the notifier is usually null, so
     * only the field and the adapter change.
     */
    var adSpace: String? = null
        set(value) {
            val notifier = impressionNotifier
            notifier?.placementId = value
            if (XMediatorToggles.isBannerAdSpaceRealTimeUpdateEnabled) {
                (adapter as? AdSpaceUpdatable)?.updateAdSpace(value)
            }
            field = value
        }

    /**
     * Mutable so the instance can point at another adapter. The methods below read this property,
     * while the init block uses the constructor argument of the same name.
     */
    internal var adapter = adapter

    /**
     * Runs viewability tracking on its own scope; `releaseTrackers` reads its `resultReported` and
     * `trackingJob` to decide whether a pending result must be reported.
     */
    private val impressionTracker: AdStateHandler
    internal val adNotifier: ImpressionTracker
    /**
     * Set only by `createImpressionNotifier` and cleared by `releaseTrackers`, so it is non-null
     * only while the notifier path is active.
     */
    internal var impressionNotifier: ImpressionNotifier? = null

    init {
        val uuid = banner.uuid
        val dispatchers = DispatcherHolder()
        // Each banner gets its own coroutine scope on the main dispatcher, where its views are
        // read, tied to the banner uuid.
        impressionTracker = AdStateHandler(CoroutineScope(dispatchers.context.value), dispatchers, uuid)
        // Later receives `onLoad`, `onShow`, `trackImpression` and `trackShowError` for this
        // banner.
        adNotifier = adNotifierProvider.create(LoadedResult(adapter, loadResult), null)
        // The network refreshes the banner itself, so its load events are tracked here
        if (XMediatorToggles.isNetworkAutorefreshConfigurationEnabled) {
            // This condition must stay the same as the one in `destroy`. An adapter whose refresh
            // listener is attached here is the one `destroy` may keep alive.
            if (loadResult.adConfiguration.autoRefresh == DefaultCapability.instance) {
                adapter.loadListener = NetworkAutorefreshListener(
                    banner,
                    adapter,
                    loadResult,
                    adTypeLogger,
                    notifierService,
                    adLifecycleFactory,
                    internalLoadResultFactory
                )
            }
        } else if (XMediatorToggles.autorefreshNetworkSdkEnabled(loadResult.networkName())) {
            adapter.loadListener = NetworkAutorefreshListener(
                banner,
                adapter,
                loadResult,
                adTypeLogger,
                notifierService,
                adLifecycleFactory,
                internalLoadResultFactory
            )
        }
    }

    /**
     * Declared after the init block, so it is built last; it reads `listener` on each call, so
     * later `setListener` changes reach it.
     */
    private val impressionNotifierListener: ImpressionNotifier2 = createImpressionNotifierListener()

    /**
     * Reads through to the banner, so every callback in this class goes to whatever listener was
     * last set on it.
     */
    val listener: Banner.Listener? get() = banner.listener

    /**
     * @suppress
     */
    fun setListener(listener: Banner.Listener?) {
        banner.listener = listener
    }

    /**
     * @suppress
     */
    fun destroy(reuseAdapter: Boolean = false) {
        // Both listeners are cleared first, so the adapter cannot call back into this object while
        // it is being torn down.
        adapter.showListener = null
        adapter.loadListener = null
        // The adapter is kept alive when the network refreshes it and it is going to be reused
        val autorefresh = if (XMediatorToggles.isNetworkAutorefreshConfigurationEnabled) {
            loadResult.adConfiguration.autoRefresh == DefaultCapability.instance && reuseAdapter
        } else {
            XMediatorToggles.autorefreshNetworkSdkEnabled(loadResult.networkName()) && reuseAdapter
        }
        // With `reuseAdapter` true on an auto-refreshing network, the adapter is neither destroyed
        // nor removed from expiration observation. Tracking is still released either way.
        if (!autorefresh) {
            if (XMediatorToggles.isAdExpirationBannerEnabled) {
                expirationService.stopObserving(adapter)
            }
            adapter.destroy()
        }
        releaseTrackers()
    }

    /**
     * True only while a notifier exists and its handler is active; false as soon as
     * `releaseTrackers` has cleared it.
     */
    fun waitingToFinish(): Boolean = impressionNotifier?.handler?.isActive == true

    /**
     * @suppress
     */
    fun start(perceivedLoad: Long?) {
        // Marked ready before any callback fires, so a listener called from `onLoaded` already
        // sees `isReady` as true.
        ready = true
        HealthCheck.adShown(
            SdkInterface.Simplified,
            loadResult.placementId,
            loadResult.adType,
            adSpace
        )
        listener?.onLoaded(loadResult.update())
        adapter.showListener = BannerShowListener(
            banner,
            this,
            loadResult,
            adTypeLogger,
            viewabilityConfigurationService
        )
        // The show timings start after the show listener is attached, so they mark when the
        // banner started showing.
        adNotifier.onLoad(perceivedLoad ?: 0L)
        startExpirationTimer()
        // Assigning through the setter also updates the adapter's ad space.
        // `createImpressionNotifier` then passes this stored value to the notifier.
        adSpace = banner.adSpace
        // With this toggle on, the notifier path replaces viewability tracking.
        if (XMediatorToggles.bannerNetworkMissingImpression) {
            createImpressionNotifier(adNotifier)
            return
        }
        // Both conditions are needed to skip tracking. If the impression callback does not apply,
        // or the adapter does not report impressions itself, viewability tracking runs.
        if (loadResult.useImpressionCallback(viewabilityConfigurationService) && adapter.networkImpressionAware) {
            // Impressions of network adapters that report them are not tracked by viewability
            return
        }
        startViewabilityTracking()
    }

    private fun startExpirationTimer() {
        if (!XMediatorToggles.isAdExpirationBannerEnabled) {
            return
        }
        // `ignoreExpiration` is the callback, so expiration events for banners are observed but
        // dropped.
        expirationService.startObserving(adapter, loadResult, ::ignoreExpiration)
    }

    private fun startViewabilityTracking() {
        XMediatorLogger.debug(Category.banner) { "Banner viewability enabled" }
        // make sure there are not other trackers
        releaseTrackers()

        // An adapter instance selects a configuration specific to the network, mediation key,
        // sub-network and placement; without one, the default configuration for the ad type is
        // used.
        val adapterInstance = loadResult.firstAdapterInstance

        // Use the network's configuration when an adapter instance is known
        val viewableConfig = if (adapterInstance != null) {
            viewabilityConfigurationService.findConfiguration(
                loadResult.adType,
                adapterInstance.information.mediationKey,
                adapterInstance.getMappedSubNetwork(),
                loadResult.placementId
            )
        } else {
            viewabilityConfigurationService.findDefaultConfiguration(loadResult.adType)
        }

        val bannerViewable = viewable
        // Without a viewable, no tracking starts and this path never calls `onImpressionResult`.
        if (bannerViewable == null) {
            XMediatorLogger.warning(Category.banner) { "Viewable is null" }
            return
        }
        // Each tracking result is routed to `onImpressionResult`.
        impressionTracker.startBannerViewabilityTracking(bannerViewable, viewableConfig) { onImpressionResult(it) }
    }

    private fun createImpressionNotifierListener() = object : ImpressionNotifier2 {
        override fun notifyImpression(impressionData: ImpressionData) {
            listener?.onImpression(impressionData)
        }
    }

    private fun createImpressionNotifier(adNotifier: ImpressionTracker) {
        releaseTrackers()

        // Requires the factory to be an `AdTypeLogging`, as the default argument is; any other
        // `Tagged` makes this cast throw `ClassCastException`.
        val factory = impressionNotifierFactory as AdTypeLogging
        val dispatchers = DispatcherHolder()
        val networkImpressionResult = ImpressionNotifier(
            dispatchers,
            CoroutineScope(dispatchers.context.value),
            ValueWrapper(loadResult),
            adNotifier,
            banner.uuid,
            factory.logger,
            factory.settings
        )
        // Stored before the null check, so `releaseTrackers` can still clear it even when it never
        // starts.
        this.impressionNotifier = networkImpressionResult
        val bannerViewable = viewable
        if (bannerViewable == null) {
            XMediatorLogger.warning(Category.banner) { "Viewable is null" }
            return
        }
        // `banner.adSpace` and the `adSpace` passed below are equal here, because `start` has just
        // copied one into the other.
        networkImpressionResult.placementId = banner.adSpace
        impressionNotifier?.start(
            bannerViewable,
            impressionNotifierListener,
            adSpace,
            adapter.networkImpressionAware
        )
    }

    @Suppress("NestedBlockDepth")
    private fun releaseTrackers() {
        // Tracking started but no result was reported yet
        if (impressionTracker.resultReported.not() && impressionTracker.trackingJob != null) {
            impressionTracker.onResult?.invoke(BannerNotShownViolation.INSTANCE)
        }
        // The delay counter, the tracking job and the notifier are then reset and set to null, so
        // the next call sees no active tracking.
        impressionTracker.delayTimer?.counter = 0L
        impressionTracker.trackingJob?.cancel()
        impressionTracker.trackingJob = null
        impressionNotifier?.listener = null
        impressionNotifier?.handler?.stop()
        impressionNotifier?.handler = null
        impressionNotifier = null
    }

    private fun onImpressionResult(impressionResult: ImpressionResult) {
        // Success reports the impression and then fires `onNetworkImpression`. An error is always
        // logged, but it is tracked as a show error only when its toggle is on, after `onShow` has
        // recorded the ad space.
        when (impressionResult) {
            ImpressionSuccess -> {
                adTypeLogger.log(Level.INFO) { "Impression result success." }
                reportImpression(loadResult)
                banner.listener?.onNetworkImpression(loadResult.update())
            }

            is ResultCode -> {
                adTypeLogger.log(Level.WARN) { "(lid:${loadResult.adLifecycle.lifecycleId}) Impression result error: code=${impressionResult.code}, message=${impressionResult.message}" }
                if (XMediatorToggles.bannerImpressionErrorEnabled) {
                    adNotifier.onShow(adSpace)
                    adNotifier.trackShowError(ShowError.ShowFailed(impressionResult.code))
                }
            }
        }
    }

    private fun reportImpression(loadResult: InternalLoadResult) {
        adTypeLogger.log(Level.INFO) { "(lid:${loadResult.adLifecycle.lifecycleId}) Banner Impression - ${loadResult.networkDescription()} - AdSpace: $adSpace" }
        // onShow must come before trackImpression so the impression carries the current ad space.
        adNotifier.onShow(adSpace)
        // With no impression info, nothing is routed and the listener is not called; the same
        // holds when `ImpressionData.from` returns null.
        val impressionInfo = adNotifier.trackImpression(null) ?: return
        ImpressionData.from(impressionInfo, loadResult.update(), loadResult.placementId, adSpace, loadResult.adType)?.let {
            // Routed to analytics only when a router instance exists; the listener is notified
            // either way.
            if (AnalyticsEventRouter.instance != null) {
                AnalyticsEventRouter.routeImpression(it)
            }
            listener?.onImpression(it)
        }
    }

    companion object {
        private fun ignoreExpiration(adapterExpirationInfo: AdapterExpirationInfo) {
            // Expiration notifications are not forwarded for banners
        }
    }
}
