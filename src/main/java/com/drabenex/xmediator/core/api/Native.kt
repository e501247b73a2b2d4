/*
 * Drives one native placement. performLoad fetches an ad into loaded, and show renders it once
 * into the app's layout, puts it in the container and clears loaded. After a render,
 * scheduleRefresh may arm a visibility-gated timer and preload the next ad through loadNext, whose
 * failures retry with backoff unheard by the listener. When the timer has fired and the next ad is
 * in, presentPendingAd renders it into the saved container, and the listener hears it as onLoaded
 * then onShowed. Coroutines run on the main dispatcher, in a scope that destroy cancels.
 */
package com.drabenex.xmediator.core.api

import android.app.Application
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.native_.NativeRenderConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.toIdString
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.internal.AdFormat2
import com.weldedor.android.xmediator.core.internal.AdLoadData
import com.weldedor.android.xmediator.core.internal.AdTypeLoader
import com.weldedor.android.xmediator.core.internal.AdapterResultMapper
import com.weldedor.android.xmediator.core.internal.AnalyticsEventRouter
import com.weldedor.android.xmediator.core.internal.AppDisabledError
import com.weldedor.android.xmediator.core.internal.DelayedLayoutView
import com.weldedor.android.xmediator.core.internal.ElapsedTimer
import com.weldedor.android.xmediator.core.internal.EventDefaults
import com.weldedor.android.xmediator.core.internal.ImpressionTracker
import com.weldedor.android.xmediator.core.internal.InternalLoadResult
import com.weldedor.android.xmediator.core.internal.LoadablePair
import com.weldedor.android.xmediator.core.internal.LoadedResult
import com.weldedor.android.xmediator.core.internal.Milliseconds
import com.weldedor.android.xmediator.core.internal.NativeShowConfiguration
import com.weldedor.android.xmediator.core.internal.NoFillResult
import com.weldedor.android.xmediator.core.internal.PausableTaskScheduler
import com.weldedor.android.xmediator.core.internal.PlacementDisabledError
import com.weldedor.android.xmediator.core.internal.RequestErrorResult
import com.weldedor.android.xmediator.core.internal.RetryScheduler
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import com.weldedor.android.xmediator.core.internal.UptimeClock
import com.weldedor.android.xmediator.core.internal.update
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * A native ad of one placement. [performLoad] loads it through the placement's waterfall; [show]
 * renders it into the app's layout (the configuration's [NativeView]) inside the given container.
 * Once an ad shows, the next ad loads (a failed load retried with backoff, unheard by [listener]);
 * after the placement's refresh interval (the waterfall's auto refresh) of the shown ad's being
 * visible, the next ad replaces it in the same container, as the autorefresher does it.
 * [listener] hears how each load and show go.
 */
public class Native internal constructor(
    public val placementId: String,
    private val autorefreshEnabled: Boolean,
    application: Application,
) {
    /** What the native ad tells the app; every callback does nothing unless overridden. */
    public interface Listener : LoadListener, ShowListener

    public val uuid: String = toIdString(UUID.randomUUID())

    internal val logger = AdTypeLogger(AdType.NATIVE, uuid, placementId)

    private val eventDispatcher = ServiceLocator.createLifecycle(placementId, AdType.NATIVE, uuid)

    private val loadHandler = ServiceLocator.placementLoadHandler(AdFormat2.nativeStandard, placementId)

    public var listener: Listener? = null

    /** Holds the rendered ad inside the app's container; its being-shown flow gates the refresh. */
    private val viewable = DelayedLayoutView(application)

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * The timer has its own supervisor job outside scope, so destroy must stop it; it counts only
     * while the holder view is shown.
     */
    private val refreshTimer = DefaultRefreshTimerFactory().create(SupervisorJob() + Dispatchers.Main, "Native-Autorefresh", uuid, viewable.beingShownFlow)

    /**
     * Restarted by performLoad and by loadNext; render reports the time since the latest restart
     * as the ad's load time.
     */
    private val loadTimer = ElapsedTimer()
    private var loadJob: Job? = null
    /**
     * Holds the loaded, unshown ad; show takes it and sets null, so each ad reaches the screen at
     * most once through show.
     */
    private var loaded: LoadablePair? = null
    private var shownAdapter: NativeAdapter? = null
    private var container: ViewGroup? = null
    private var showConfiguration: NativeShowConfiguration? = null

    /** The refresh's next ad, loaded when the refresh timer is armed; shown once the timer elapsed. */
    private var nextAd: LoadablePair? = null
    /**
     * Set when the refresh timer fires; a next ad is presented only when this is set and nextAd is
     * loaded, whichever comes last.
     */
    private var refreshPending = false
    private var refreshJob: Job? = null
    /**
     * Holds the backoff for failed refresh loads, on its own pausable scheduler that init
     * reevaluates on each connectivity change.
     */
    private val refreshRetry = RetryScheduler(EventDefaults.defaultBackoff, PausableTaskScheduler("Native-Autorefresh-Retry", uuid, ServiceLocator.connectivityStateManager))

    init {
        // A retry held while offline starts once the device is online again.
        scope.launch { ServiceLocator.connectivityStateManager.connectedState.collect { refreshRetry.state.reevaluate() } }
    }

    /**
     * False once show takes the ad and until the next performLoad succeeds; refresh loads go to
     * nextAd and never make this true.
     */
    public val isReady: Boolean get() = loaded?.loadable?.isReady() == true

    /** Loads the placement; a load runs at a time. */
    internal fun performLoad() {
        logger.log(Level.INFO) { "load()" }
        if (loadJob?.isActive == true) {
            logger.log(Level.INFO) { "Already loading" }
            return
        }
        // A pending refresh action is dropped, so it gives way to this load.
        refreshTimer.pendingAction = null
        loadTimer.startTimer()
        // Always loads with empty custom properties; handleResult runs on the main thread when the
        // request returns.
        loadJob = scope.launch { handleResult(loadHandler.handleRequest(AdLoadData(placementId, CustomProperties()))) }
    }

    /**
     * Destroys every adapter held (unshown, preloaded and shown); a retry's job is cancelled, and
     * a refresh load in flight ends with the scope.
     */
    public fun destroy() {
        logger.log(Level.INFO) { "destroy()" }
        refreshTimer.stop()
        refreshRetry.state.job?.cancel()
        (loaded?.loadable as? NativeAdapter)?.destroy()
        (nextAd?.loadable as? NativeAdapter)?.destroy()
        shownAdapter?.destroy()
        loaded = null
        shownAdapter = null
        viewable.removeAllViews()
        (viewable.parent as? ViewGroup)?.removeView(viewable)
        scope.cancel()
    }

    /**
     * Renders the loaded ad into [configuration]'s layout and puts it in [container], replacing the
     * ad shown before. [forceRefresh] is only logged.
     */
    internal fun show(container: ViewGroup, configuration: NativeRenderConfiguration, adSpace: String?, forceRefresh: Boolean) {
        logger.log(Level.INFO) { "show() { forceRefresh: $forceRefresh }" }
        // These are saved before the loaded check, so a later refresh can use them even when this
        // show fails.
        this.container = container
        showConfiguration = NativeShowConfiguration(configuration, adSpace)
        val pair = loaded
        if (pair == null) {
            // With nothing loaded, for example on a second show of one ad, the listener hears
            // NotRequested.
            listener?.onFailedToShow(ShowError.NotRequested)
            return
        }
        // Cleared before the render starts, so a show during the render also fails with
        // NotRequested.
        loaded = null
        scope.launch { render(pair, container, NativeShowConfiguration(configuration, adSpace)) }
    }

    /** A [refresh] that fails to render tells the listener nothing; its success is the new ad's load and show. */
    private suspend fun render(pair: LoadablePair, container: ViewGroup, show: NativeShowConfiguration, refresh: Boolean = false) {
        // An ad repository's promise takes its cached ad here, as a fullscreen show does.
        val adapter = pair.fallback as NativeAdapter
        // Each render makes its own notifier on the shared dispatcher to track this ad's load,
        // show, impression and click.
        val adNotifier = AdTypeLoader(AdType.NATIVE, eventDispatcher, UptimeClock(), null).create(LoadedResult(adapter, pair.config), null)
        adNotifier.onLoad(loadTimer.elapsed())
        adapter.showListener = NativeAdShowListener(pair.config, adNotifier, show.adSpace)
        // The show is recorded before the render result is known, so it is tracked even when
        // rendering then fails.
        adNotifier.onShow(show.adSpace)
        // The shown ad's view still holds the app's layout: release it before the next render.
        val root = show.configuration.layout.view.root
        (root.parent as? ViewGroup)?.removeView(root)
        // An error result is a failed show, and success gives the ad view to display.
        when (val rendered = adapter.render(show.configuration.layout.view, show.adSpace)) {
            is Either.Error -> {
                logger.log(Level.INFO) { "Show failed: ${rendered.error}" }
                // Only the failed adapter is destroyed; an ad already shown stays on screen.
                adapter.destroy()
                // With an ad still shown, refresh is rearmed so one failed refresh does not end
                // refreshing; with none shown, nothing is rearmed.
                if (shownAdapter != null) scheduleRefresh(pair.config)
                val error = rendered.error
                // A refresh stays silent; otherwise ShowFailed keeps its code and name, and any
                // other error maps to NoLongerAvailable.
                if (!refresh) listener?.onFailedToShow(if (error is AdapterShowError.ShowFailed) ShowError.ShowFailed(error.adapterCode, error.errorName) else ShowError.NoLongerAvailable)
            }
            is Either.Success -> {
                // The previous ad is destroyed only after the new one has rendered, so a failed
                // render never blanks the screen.
                shownAdapter?.destroy()
                shownAdapter = adapter
                // The holder keeps one child, the new ad view, which is first detached from any
                // parent because Android refuses a child that already has one.
                viewable.removeAllViews()
                (rendered.value.adView.parent as? ViewGroup)?.removeView(rendered.value.adView)
                viewable.addView(rendered.value.adView)
                // The holder moves only when the container changed, so a refresh into the same
                // container leaves it in place.
                if (viewable.parent !== container) {
                    (viewable.parent as? ViewGroup)?.removeView(viewable)
                    container.addView(viewable, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                }
                // A refresh is reported as a load then a show, since the app called neither for
                // it.
                if (refresh) listener?.onLoaded(pair.config.update())
                listener?.onShowed()
                scheduleRefresh(pair.config)
            }
        }
    }

    /**
     * Initial load failures are reported and never retried, unlike refresh loads, and only a
     * success stores the ad.
     */
    private fun handleResult(result: Either<*, LoadablePair>) {
        when (result) {
            is Either.Success -> onLoaded(result.value)
            is Either.Error -> when (val error = result.error) {
                is PlacementDisabledError -> failLoad(LoadError.PlacementDisabled, null)
                is AppDisabledError -> failLoad(LoadError.AppDisabled, null)
                is NoFillResult -> failLoad(LoadError.NoFill, AdapterResultMapper.toLoadResult(error.loadResult))
                is RequestErrorResult -> failLoad(LoadError.RequestFailed(error.error), null)
            }
        }
    }

    private fun failLoad(loadError: LoadError, loadResult: LoadResult?) {
        logger.log(Level.INFO) { "Load failed: $loadError" }
        listener?.onFailedToLoad(loadError, loadResult)
    }

    private fun onLoaded(pair: LoadablePair) {
        logger.log(Level.INFO) { "Loaded ${pair.config.networkDescription()}" }
        (loaded?.loadable as? NativeAdapter)?.destroy()
        loaded = pair
        listener?.onLoaded(pair.config.update())
    }

    /**
     * A placement with a refresh interval arms the refresh timer, which runs while the shown ad is
     * visible, and loads the next ad at once.
     */
    private fun scheduleRefresh(config: InternalLoadResult) {
        val autoRefresh = config.adConfiguration.autoRefresh
        // Nothing is armed when autorefresh was off at creation or the interval is not in
        // milliseconds.
        if (!autorefreshEnabled || autoRefresh !is Milliseconds) return
        // Reset so that a timer that fired earlier cannot present the next ad before the new
        // interval passes.
        refreshPending = false
        refreshTimer.pendingAction = {
            logger.log(Level.INFO) { "Refresh timer elapsed after ${autoRefresh.refresh} ms" }
            refreshPending = true
            presentPendingAd()
        }
        refreshTimer.schedule(autoRefresh.refresh)
        if (nextAd == null) loadNext()
    }

    /** Loads the refresh's next ad; a failure is retried with backoff and never reaches the listener. */
    private fun loadNext() {
        if (refreshJob?.isActive == true) return
        refreshRetry.state.pendingTask = null
        loadTimer.startTimer()
        refreshJob = scope.launch {
            when (val result = loadHandler.handleRequest(AdLoadData(placementId, CustomProperties()))) {
                is Either.Success -> {
                    // Success clears the backoff; the ad waits in nextAd and shows at once only if
                    // the timer has already fired.
                    refreshRetry.reset()
                    nextAd = result.value
                    presentPendingAd()
                }
                is Either.Error -> {
                    logger.log(Level.INFO) { "Refresh load failed: ${result.error}" }
                    refreshRetry.scheduleNext(true, ::loadNext)
                }
            }
        }
    }

    /** Once the refresh timer elapsed and the next ad is loaded, it replaces the shown ad. */
    private fun presentPendingAd() {
        val pair = nextAd
        val container = container
        val show = showConfiguration
        // For example, if the timer fires at 30 s and the next ad arrives at 32 s, the first call
        // returns here and loadNext's success presents the ad; before any show, container and
        // configuration are null and nothing is presented.
        if (!refreshPending || pair == null || container == null || show == null) return
        logger.log(Level.INFO) { "Refreshing ad" }
        refreshPending = false
        nextAd = null
        scope.launch { render(pair, container, show, refresh = true) }
    }

    /** The shown ad's clicks and network impressions: tracked as events, then told to the listener. */
    private inner class NativeAdShowListener(
        private val config: InternalLoadResult,
        private val adNotifier: ImpressionTracker,
        private val adSpace: String?,
    ) : AdapterShowListener {
        /**
         * The show was already recorded in render, so the adapter's own onShowed is ignored.
         */
        override fun onShowed() {}

        override fun onNetworkImpression() = reportImpression(null)

        override fun onNetworkImpression(info: AdapterImpressionInfo) = reportImpression(info)

        private fun reportImpression(info: AdapterImpressionInfo?) {
            logger.log(Level.INFO) { "(lid:${config.adLifecycle.lifecycleId}) Native Impression - ${config.networkDescription()}" }
            // The first impression sets the time from the show (the show delay), which clicks carry.
            adNotifier.onShowed()
            // With no impression id, neither analytics nor the listener hears of the impression.
            val impressionId = adNotifier.trackImpression(info) ?: return
            // The public load result carries the impression info merged into the config, and a
            // null ImpressionData skips both reports.
            ImpressionData.from(impressionId, AdapterResultMapper.toLoadResult(config.withImpressionInfo(info)), placementId, adSpace, AdType.NATIVE)?.let {
                if (AnalyticsEventRouter.instance != null) {
                    AnalyticsEventRouter.routeImpression(it)
                }
                listener?.onImpression(it)
            }
        }

        override fun onClicked() {
            logger.log(Level.INFO) { "(lid:${config.adLifecycle.lifecycleId}) Received showListener#onClicked" }
            adNotifier.trackClick()
            listener?.onClicked()
        }

        override fun onDismissed() {
            listener?.onDismissed()
        }

        override fun onFailedToShow(error: AdapterShowError) {}
    }

    public companion object {
        /** Builds the native ad; one made through a public SDK surface is told to the health check. */
        internal fun createFrom(placementId: String, autorefreshEnabled: Boolean, sdkInterface: SdkInterface?): Native {
            // A false autorefresh flag means scheduleRefresh never arms a timer or preloads an ad.
            sdkInterface?.let { HealthCheck.adCreated(it, placementId, AdType.NATIVE) }
            return Native(placementId, autorefreshEnabled, ServiceLocator.requireApplication())
        }
    }
}
