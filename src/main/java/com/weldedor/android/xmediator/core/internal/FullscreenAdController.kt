/*
 * Drives a single fullscreen ad instance from load through show to its end. load launches a
 * request on a main-thread coroutine scope, and the result is routed to onLoaded, onNoFill,
 * failLoad or failHttp. show checks capping, then hands the loaded pair to the adapter with
 * wrapped listeners and optional missing-show and missing-close detectors. Every lifecycle step
 * goes through transition, which runs the step's action only when the state machine accepts the
 * trigger, or always when the machine is in bypass mode. loadedAd, adTracker, attemptStats,
 * showJob and fullscreenDetector are set during load and show and are released by cleanup, which
 * cancels the scope, so nothing launched afterwards on this instance runs.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.ExpirationListener
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Rewardable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Runs one fullscreen ad (interstitial, rewarded or app-open) through load, show, dismissal and
 * destroy, guarded by a state machine, and tells the app's listeners what happens. The fields the
 * Java show and reward listeners read are JVM fields.
 */
internal class FullscreenAdController(
    @JvmField internal val adSpaceId: String,
    private val waterfallId: String,
    @JvmField internal val adType: AdType,
    private val sdkContext: DispatcherProvider,
    @JvmField internal val logger: AdTypeLogger,
    private val trackerFactory: AdTypeLoader,
    private val eventReporter: EventDispatcher,
    private val clock: ElapsedTimer,
    private val dismissUseCase: AdTypeFetcher,
    private val infoFactory: ViewabilityConfigurationService,
    private val capRules: CappingGateway,
    private val loadableManager: AdConfigProvider,
) {
    /**
     * Disposed by cleanup and by the partial teardown in failShow; nothing else here touches it.
     */
    @JvmField internal val jobHolder = CloseEventSync(adType, sdkContext)

    /**
     * Created in onLoaded, so it stays null until a fill. Every use goes through a safe call,
     * which means show errors raised before a fill are never tracked.
     */
    @JvmField internal var adTracker: ImpressionTracker? = null
    /**
     * Its networkName is set in show just before the adapter's show is launched, and it is
     * disposed on teardown.
     */
    @JvmField internal val timeoutTracker = ShowEventSynchronizer(adType, sdkContext)

    /**
     * Assigned only when the event-detector toggle is on at show time; teardown cleans it up only
     * if it is present.
     */
    @JvmField internal var fullscreenDetector: FullscreenEventDetector? = null

    /**
     * Every listener call in this class is null-safe, so an unset listener silently drops its
     * events.
     */
    var loadListener: LoadListener? = null
    @JvmField var showListener: ShowListener? = null
    @JvmField internal var rewardListener: Rewarded.Listener? = null
    var expirationListener: ExpirationListener? = null

    /**
     * Set on a fill and cleared only by cleanup. The partial path of failShow keeps it but
     * detaches its listeners.
     */
    internal var loadedAd: LoadablePair? = null
    /**
     * Recorded inside the Show transition, so it holds the space of the last accepted show.
     */
    @JvmField internal var showedAdSpace: String? = null

    /**
     * The coroutine running the adapter's show. Both teardown paths cancel it.
     */
    private var showJob: Job? = null

    /**
     * Replaced on every accepted load. isReady and the show-failure callbacks update its counters,
     * and onLoaded hands it to the tracker factory.
     */
    var attemptStats: AttemptStats? = null

    // Load results and adapter callbacks reach the app's listeners on the main thread.
    internal val scope = CoroutineScope(SupervisorJob() + sdkContext.main)

    /**
     * The three function references are the callbacks the state machine uses when a trigger is not
     * allowed in the current state; LoadErrorAlreadyUsedReference covers load on an instance that
     * was already used.
     */
    private val stateMachine = FullscreenStateMachineHolder(
        LoadErrorAlreadyUsedReference(this),
        ::failAlreadyUsed,
        ::failNotRequested,
        ::failLoading,
    )

    init {
        // Runs once per instance, before any load can happen.
        logger.log(Level.INFO) { createdLog() }
        eventReporter.trackCreated()
    }

    // ═══════════════════════════════════════════════════════════════════════════════════════════
    // ┃ Public Methods
    // ┃ Entry points called externally to control the Fullscreen Ad lifecycle.
    // ═══════════════════════════════════════════════════════════════════════════════════════════

    fun isSpaceCapped(adSpaceId: String): Boolean {
        // An ad space is capped when at least one rule appears in blockedBy. This query does not
        // look at or change the state machine.
        val capped = capRules.checkBlocking(adType, adSpaceId).blockedBy.isNotEmpty()
        logger.log(Level.INFO) { cappedLog(adSpaceId, capped) }
        return capped
    }

    fun isReady(): Boolean {
        val machine = stateMachine.stateMachine
        // Base readiness is the Loaded state, or any state when the machine bypasses its checks.
        var captureEnableState = machine.bypass || machine.state == LoadedState.INSTANCE

        // With the toggle on, the adapter must also report ready. For example, an instance in the
        // Loaded state whose adapter says not ready yields false and bumps notReadyCount.
        if (XMediatorToggles.fullscreenCheckAdapterIsReady) {
            val isLoadableReady = isLoadableReady(loadedAd)
            captureEnableState = captureEnableState && isLoadableReady
        }
        // Capping is checked with a null ad space here, whereas show passes the caller's ad space.
        val isReady = captureEnableState && capRules.checkBlocking(adType, null).blockedBy.isEmpty()
        // Check times are stored as offsets from createdAt. For example, createdAt at 1000 ms and
        // now at 1500 ms gives 500 ms.
        attemptStats?.run {
            if (isReady) readyCount++
            else notReadyCount++
            if (firstReadyCheck == null) {
                // Set only on the first call, while lastReadyCheck is overwritten on every call.
                firstReadyCheck = timeSource.now().toDuration(DurationUnit.MILLISECONDS) - createdAt
            }
            lastReadyCheck = timeSource.now().toDuration(DurationUnit.MILLISECONDS) - createdAt
        }
        return isReady
    }

    fun load(customProperties: CustomProperties) {
        logger.log(Level.INFO) { calledLoadLog() }
        transition(FullscreenPhase.Load) {
            // Starting the timer here lets onLoaded pass clock.elapsed() to the tracker as the
            // time this load took.
            clock.startTimer()
            eventReporter.trackLoading()
            // A fresh AttemptStats per load resets the ready and failure counters, so stats
            // describe only the current attempt.
            attemptStats = AttemptStats(clock.timeSource)
            // The request runs asynchronously, so load returns before any listener is called. Once
            // cleanup has cancelled the scope, this launch does nothing.
            scope.launch { setCustomProperties(customProperties) }
        }
    }

    fun show(activity: Activity, adSpaceId: String?) {
        logger.log(Level.INFO) { calledShowLog(adSpaceId) }

        // Capping is decided before the Show transition. A capped show therefore leaves the state
        // unchanged and can be retried.
        if (checkCapping(adSpaceId)) return

        transition(FullscreenPhase.Show) {
            showedAdSpace = adSpaceId
            // The ad is withdrawn from the loaded store before the adapter is asked to show.
            ServiceLocator.loadedAdStore.removeLoadedAd(this.adSpaceId)
            HealthCheck.adShown(SdkInterface.Simplified, waterfallId, adType, adSpaceId)
            adTracker?.onShow(adSpaceId)
            // The loadable's readiness is checked again at show time. A missing or unready
            // loadable triggers a nested FailedToShow transition from the state that Show has just
            // entered.
            loadedAd?.takeIf { isLoadableReady(it) }?.let { loadable ->
                val showable = loadable.fallback
                // Detectors are started only with the toggle on. The creative detector below has
                // its own toggle.
                if (XMediatorToggles.isFullscreenEventDetector) {
                    startDetectors(activity, loadable)
                }
                attachCreativeDetector(activity, loadable)
                logger.log(Level.INFO) { showLog(loadable) }
                timeoutTracker.networkName = loadable.config.networkDescription()
                // The pair's fallback receives the listeners and the show call, while the pair
                // itself is passed along as the loaded ad.
                attachShowListener(showable, loadable, activity, adSpaceId)
            } ?: run {
                failNoLongerAvailable()
            }
        }
    }

    // Watches the host activity to detect a show or a close that the adapter never reports.
    private fun startDetectors(host: Activity, loadable: LoadablePair) {
        val adInfo = "(${adType.value} - ${loadable.config.networkDescription()})"
        // The missing-show threshold and the close timeout both come from the viewability
        // configuration matched to this load result.
        val threshold = viewErrorThreshold(loadable.config)
        val timeout = viewabilityConfig(loadable.config).closeErrorThreshold

        val detector = FullscreenEventDetector(adInfo, threshold, timeout, sdkContext)
        fullscreenDetector = detector
        detector.activity = host
        // A missing show goes to handleShowTimeout, and a missing close goes to handleMissingShow,
        // which forces a dismissal.
        detector.onMissingShow = { handleShowTimeout(loadable) }
        detector.onMissingClose = { handleMissingShow(loadable) }
        // Flags are reset before the watcher starts, so state left from an earlier show cannot
        // trigger a handler.
        detector.showEventsReceived = false
        detector.showFailed = false
        detector.dismissed = false
        val watcher = ScreenWatcher(adInfo, host, sdkContext, threshold, timeout, FullscreenEventDetector.logTag)
        detector.validation = watcher
        // The watcher calls back through handlers that wrap the detector, so detections land in
        // the two lambdas set above.
        watcher.start(MissingShowDetectionHandler(detector), MissingCloseDetectionHandler(detector))
    }

    fun destroy() {
        logger.log(Level.INFO) { calledDestroyLog() }
        transition(FullscreenPhase.Destroy) {
            // The destroy event carries the loaded config when there is one, and null otherwise.
            eventReporter.trackDestroyed(loadedAd?.config)
            adTracker?.impressionTimer?.stop()
            // Destroy ends in the same full teardown as an interstitial dismissal.
            cleanup()
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════════════════════
    // ┃ State Failure Methods
    // ┃ Invoked by FullscreenStateMachineHolder when a requested operation
    // ┃ is not permitted by the current state (e.g., show called before load).
    // ═══════════════════════════════════════════════════════════════════════════════════════════

    fun notifyLoadErrorAlreadyUsed() {
        // Public because the state machine reaches it through LoadErrorAlreadyUsedReference. No
        // load result is attached.
        logger.log(Level.ERROR) { alreadyUsedLoadLog() }
        loadListener?.onFailedToLoad(LoadError.AlreadyUsed, null)
    }

    /**
     * Unlike the NotRequested and Loading failures, this one does not count toward
     * showFailedCount.
     */
    private fun failAlreadyUsed() {
        val failedToShowEvent = ShowError.AlreadyUsed
        logShowFailure(failedToShowEvent, null)
        showListener?.onFailedToShow(failedToShowEvent)
    }

    private fun failNotRequested() {
        // The failure is counted on the current attempt before the listener is told.
        attemptStats?.let { it.showFailedCount++ }
        val failedToShowEvent = ShowError.NotRequested
        logShowFailure(failedToShowEvent, null)
        showListener?.onFailedToShow(failedToShowEvent)
    }

    /**
     * Raised when show is rejected while a load is still in progress.
     */
    private fun failLoading() {
        attemptStats?.let { it.showFailedCount++ }
        val failedToShowEvent = ShowError.Loading
        logShowFailure(failedToShowEvent, null)
        showListener?.onFailedToShow(failedToShowEvent)
    }

    /**
     * This runs its own FailedToShow transition, even when called from inside the Show action.
     */
    private fun failNoLongerAvailable() {
        transition(FullscreenPhase.FailedToShow) {
            val failedToShowEvent = ShowError.NoLongerAvailable
            adTracker?.trackShowError(failedToShowEvent)
            showListener?.onFailedToShow(failedToShowEvent)
            // The instance is fully torn down, so it cannot show again.
            cleanup()
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════════════════════
    // ┃ Loading Flow
    // ┃ Fetch → onLoaded, onNoFill, failLoad or failHttp
    // ═══════════════════════════════════════════════════════════════════════════════════════════

    private suspend fun setCustomProperties(customProperties: CustomProperties) {
        // The result arrives after suspension on the main dispatcher; a success becomes a fill,
        // and each error kind maps to its own load failure.
        when (val request = dismissUseCase.handleRequest(AdLoadData(waterfallId, customProperties))) {
            is Either.Success -> onLoaded(request.value)
            is Either.Error -> when (val placementInfo = request.error) {
                is PlacementDisabledError -> failLoad(LoadError.PlacementDisabled)
                is AppDisabledError -> failLoad(LoadError.AppDisabled)
                is NoFillResult -> onNoFill(placementInfo.loadResult)
                is RequestErrorResult -> failHttp(placementInfo.error)
            }
        }
    }

    /**
     * The mapped waterfall result is passed along, so the app can inspect what the waterfall
     * tried.
     */
    private fun onNoFill(result: InternalLoadResult) {
        logger.log(Level.INFO) { noFillLog(result) }
        transition(FullscreenPhase.NoFill) {
            // The action runs only when the machine accepts NoFill in its current state.
            loadListener?.onFailedToLoad(LoadError.NoFill, AdapterResultMapper.toLoadResult(result))
        }
    }

    /**
     * Used for placement-disabled and app-disabled errors; no load result is attached.
     */
    private fun failLoad(loadError: LoadError) {
        logger.log(Level.INFO) { loadFailedLog(loadError) }
        transition(FullscreenPhase.RequestFailed) {
            loadListener?.onFailedToLoad(loadError, null)
        }
    }

    /**
     * The HTTP error is wrapped in LoadError.RequestFailed.
     */
    private fun failHttp(error: HttpError) {
        logger.log(Level.INFO) { httpFailedLog(error) }
        transition(FullscreenPhase.RequestFailed) {
            loadListener?.onFailedToLoad(LoadError.RequestFailed(error), null)
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════════════════════
    // ┃ Show Flow
    // ┃ Loaded → capping check → show → Ad Loadable shown or Show Failed → Dismissed / Destroy
    // ═══════════════════════════════════════════════════════════════════════════════════════════

    private fun checkCapping(adSpaceId: String?): Boolean {
        // The toggle chooses how loadedness is judged: a permitted Idle-Loading-Loaded path, or
        // the same state test that isReady uses.
        val alloweToLoad = if (XMediatorToggles.isCappingCheckIdleToLoaded) {
            stateMachine.isAllowed(IdleState.INSTANCE, LoadingState, LoadedState.INSTANCE)
        } else {
            val machine = stateMachine.stateMachine
            machine.bypass || machine.state == LoadedState.INSTANCE
        }

        // When not loaded, capping is not reported, so the Show transition can raise its own state
        // error such as NotRequested or Loading instead.
        if (!alloweToLoad) return false

        val result = capRules.checkBlocking(adType, adSpaceId)
        // An empty blockedBy means the show goes ahead.
        if (result.blockedBy.isEmpty()) return false

        logger.log(Level.INFO) { cappedRuleLog(result) }
        // Only the first blocking rule is named in the error.
        val cappedError = ShowError.Capped(result.blockedBy.firstOrNull() ?: "unknown")
        // The tracker reports the show error with the attempt's readiness stats, under this show's ad space.
        adTracker?.trackCappedShow(cappedError, adSpaceId)
        showListener?.onFailedToShow(cappedError)
        // True tells show to stop without touching the state machine.
        return true
    }

    private fun onLoaded(pair: LoadablePair) {
        logger.log(Level.INFO) { loadedLog(pair) }
        transition(FullscreenPhase.Fill) {
            // loadedAd is set first, because show, isReady and cleanup all read it.
            loadedAd = pair
            ServiceLocator.loadedAdStore.addLoadedAd(adSpaceId, waterfallId, adType)
            eventReporter.trackAdReceivedFromBuffer(adSpaceId, pair.config)
            // The tracker receives the current attempt's stats, so its reports reflect this load's
            // ready and failure counts.
            val tracker = trackerFactory.create(pair, attemptStats)
            adTracker = tracker
            tracker.onLoad(clock.elapsed())
            // The impression timer starts at fill time, and destroy stops it.
            tracker.impressionTimer.start()
            loadListener?.onLoaded(AdapterResultMapper.toLoadResult(pair.config))
            // From here on, expiry of this loadable calls onExpired.
            loadableManager.startObserving(pair.loadable, pair.config, ::onExpired)
            (pair as? AdEventListener)?.onEvent(AdLoadedListener(this))
            (pair as? AdEventListener)?.setToken(showListener)
        }
    }

    /**
     * Suspends while a NotifyLoadedLambda built for this result is invoked.
     */
    internal suspend fun notifyLoaded(result: InternalLoadResult) = NotifyLoadedLambda(this, result)()

    private fun attachCreativeDetector(activity: Activity, pair: LoadablePair) {
        // The creative callbacks are registered on the Application of the showing activity, and
        // only with the toggle on.
        if (XMediatorToggles.fullscreenCreativeDetector) {
            val application = activity.application
            FullscreenAdFactory.createFullscreenCreative(pair, sdkContext, application)
                ?.registerCallbacks()
        }
    }

    private fun attachShowListener(
        loadable: Loadable,
        loaded: LoadablePair,
        activity: Activity,
        adSpaceId: String?,
    ) {
        // A reward listener is attached only for rewarded ads whose loadable can reward.
        if (adType == AdType.REWARDED && loadable is Rewardable) {
            loadable.rewardListener = EarnRewardListener(this)
        }
        if (loadable is Showable) {
            loadable.showListener = FullscreenShowListener(this, loaded)
            // A loadable that is not Showable gets no show listener and no show call. Otherwise
            // the show runs on the main scope, and the job is kept so teardown can cancel it.
            showJob = scope.launch {
                loadable.show(activity, adSpaceId)
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════════════════════
    // ┃ Dismissal Flow
    // ┃ Called by showListener#onDismissed, or by FullscreenEventDetector when no dismissal fires.
    // ═══════════════════════════════════════════════════════════════════════════════════════════

    internal fun onDismissed(
        loaded: LoadablePair,
        closeForced: Boolean? = null,
    ) {
        // closeForced is null when the adapter reports the dismissal and true when the detector
        // forces it.
        logger.log(Level.INFO) { dismissedLog(loaded, closeForced) }
        transition(FullscreenPhase.Dismissed) {
            adTracker?.onClosed(closeForced)
            HealthCheck.adClosed(SdkInterface.Simplified, waterfallId, adType)
            showListener?.onDismissed()
            // The use case is given the placement id on every dismissal, as it is on every show
            // failure.
            dismissUseCase.onError(loaded.config.placementId)
            // Interstitials are torn down on dismissal. For other types only the load and show
            // listeners are detached, while the reward listener, loadedAd, the scope and
            // observation stay in place until destroy.
            when (adType) {
                AdType.INTERSTITIAL -> {
                    cleanup()
                }
                else -> {
                    loaded.loadable.loadListener = null
                    (loaded.loadable as? Showable)?.showListener = null
                }
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════════════════════
    // ┃ Detector Handlers
    // ┃ Called by FullscreenEventDetector when it detects a missing show or a missing close.
    // ═══════════════════════════════════════════════════════════════════════════════════════════

    private fun handleShowTimeout(loadable: LoadablePair) {
        logger.log(Level.WARN) { missingShowLog(loadable) }
        // In track-only mode the timeout is recorded, but neither the app nor the state is
        // affected.
        if (XMediatorToggles.isFullscreenEventDetectorOnlyTrack) {
            adTracker?.trackShowError(FullscreenShowErrors.showTimeout)
        } else {
            // The toggle decides whether a show timeout tears the instance down fully or only
            // partially.
            val finishShow = XMediatorToggles.isFullscreenShowTimeoutDestroyEnabled
            failShow(loadable, FullscreenShowErrors.showTimeout, finishShow)
        }
    }

    private fun handleMissingShow(loadable: LoadablePair) {
        // Despite its name, this handles a missing close.
        logger.log(Level.WARN) { missingCloseLog(loadable) }
        if (XMediatorToggles.isFullscreenEventDetectorOnlyTrack) {
            adTracker?.onClosed(true)
        } else {
            // The forced dismissal goes through the Dismissed transition like an adapter-reported
            // one.
            onDismissed(loadable, closeForced = true)
        }
    }

    internal fun failShow(
        loaded: LoadablePair,
        error: ShowError,
        finishShow: Boolean = true
    ) {
        transition(FullscreenPhase.FailedToShow) {
            adTracker?.trackShowError(error)
            logShowFailure(error, loaded.config)
            showListener?.onFailedToShow(error)
            dismissUseCase.onError(loaded.config.placementId)
            // With finishShow true this is a full cleanup. Otherwise the partial teardown below
            // runs.
            if (finishShow) {
                cleanup()
            } else {
                // The partial path skips the destroy log, the loaded-store removal, the close of
                // event-listener pairs and the loadable's destroy, and it leaves loadedAd set.
                scope.cancel()
                jobHolder.dispose()
                timeoutTracker.dispose()
                fullscreenDetector?.cleanup()
                // Listeners are detached and observation stops, so later adapter callbacks or
                // expiry do not reach this controller.
                loadedAd?.run {
                    loadable.run {
                        if (adType == AdType.REWARDED && this is Rewardable) {
                            this.rewardListener = null
                        }
                        (this as? Showable)?.showListener = null
                        this.loadListener = null
                        loadableManager.stopObserving(this)
                    }
                }
                // Cancelling the show job stops a show that has not yet returned.
                showJob?.cancel()
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════════════════════
    // ┃ Expiration Flow
    // ┃ Called by the loadable manager when a loaded loadable expires.
    // ═══════════════════════════════════════════════════════════════════════════════════════════

    private fun onExpired(info: AdapterExpirationInfo) {
        // Expiry neither changes the state nor cleans up; it only withdraws the ad from the store
        // and tells the app.
        logger.log(Level.INFO) { expirationLog() }
        ServiceLocator.loadedAdStore.removeLoadedAd(adSpaceId)
        expirationListener?.onExpired()
    }

    // ═══════════════════════════════════════════════════════════════════════════════════════════
    // ┃ Cleanup Flow
    // ┃ Clears all listeners, cancels jobs, and removes the loadable from the manager.
    // ═══════════════════════════════════════════════════════════════════════════════════════════

    fun cleanup() {
        // The scope is cancelled first, so a pending load result or a pending show launch does not
        // run.
        scope.cancel()
        jobHolder.dispose()
        timeoutTracker.dispose()
        fullscreenDetector?.cleanup()
        logger.log(Level.INFO) { destroyLog() }
        ServiceLocator.loadedAdStore.removeLoadedAd(adSpaceId)
        // Detach the adapter listeners
        loadedAd?.run {
            loadable.run {
                if (adType == AdType.REWARDED && this is Rewardable) {
                    this.rewardListener = null
                }
                (this as? Showable)?.showListener = null
                this.loadListener = null
                loadableManager.stopObserving(this)
            }
        }
        (loadedAd as? AdEventListener)?.close()
        loadedAd?.run {
            loadable.destroy()
        }
        // With loadedAd null, the adapter readiness check reports not ready, and later teardowns
        // skip the loadable.
        loadedAd = null
        // Also safe when no show was ever launched, because of the safe call.
        showJob?.cancel()
    }

    // ═══════════════════════════════════════════════════════════════════════════════════════════
    // ┃ Helpers
    // ═══════════════════════════════════════════════════════════════════════════════════════════

    // Runs the action only when the state machine accepts the trigger, moving it to the next state.
    private inline fun transition(trigger: FullscreenPhase, action: () -> Unit) {
        val machine = stateMachine.stateMachine
        // In bypass mode every action runs and the state is never updated.
        if (machine.bypass) {
            action()
            return
        }
        // A null next state means the trigger is not allowed from the current state. The rejection
        // is handed to the machine, and the action is skipped.
        val next = machine.next(trigger)
        if (next == null) {
            machine.rejectTransition(machine.state, trigger)
            return
        }
        // The state is updated before the action, so transitions nested inside it, such as
        // failNoLongerAvailable during Show, start from the new state.
        machine.state = next
        action()
    }

    // Also read by the show listener: with useImpressionCallback the network's impression counts,
    // otherwise the show does.
    internal fun viewabilityConfig(info: InternalLoadResult): ViewabilityConfiguration {
        val network = info.firstAdapterInstance
        val adType = info.adType
        // A network-specific configuration is looked up when the result names a first adapter
        // instance; otherwise the ad type's default is used.
        return if (network != null) {
            infoFactory.findConfiguration(adType, network.information.mediationKey, network.getMappedSubNetwork(), info.placementId)
        } else {
            infoFactory.findDefaultConfiguration(adType)
        }
    }

    private fun viewErrorThreshold(info: InternalLoadResult): Long {
        val config = viewabilityConfig(info)
        logger.log(Level.DEBUG) { viewErrorThresholdLog(config) }
        return config.viewErrorThreshold
    }

    private fun logShowFailure(error: ShowError, result: InternalLoadResult?) {
        // State-rejection failures pass no result, so their log line has no network prefix.
        val network = result?.firstAdapterInstance
        // The prefix is built only when both the result and its first adapter are present, with
        // "-" standing in for a missing sub-network.
        val adInfo = if (result != null && network != null) {
            "(lid:${result.adLifecycle.lifecycleId}) Network: ${network.information.instanceName} - SubNetwork: ${network.subNetwork ?: "-"} "
        } else {
            ""
        }
        logger.log(Level.WARN) { showFailureLog(error, adInfo) }
    }

    private fun isLoadableReady(pair: LoadablePair?): Boolean {
        // Only Showable loadables can count as ready.
        val showable = pair?.loadable?.takeIf { it is Showable }
        if (showable != null) {
            val ready = showable.isReady()
            logger.log(Level.DEBUG) { readyLog(ready) }
            return ready
        }
        logger.log(Level.DEBUG) { notReadyNullLog() }
        // A null pair or a non-Showable loadable always counts as not ready.
        return false
    }

    // ═══════════════════════════════════════════════════════════════════════════════════════════
    // ┃ Log Messages
    // ═══════════════════════════════════════════════════════════════════════════════════════════

    private fun cappedLog(adSpaceId: String, capped: Boolean) =
        "isAdSpaceCapped($adSpaceId) = $capped"

    private fun createdLog(): String =
        "${adType.longName} created for waterfall: $waterfallId"

    private fun alreadyUsedLoadLog(): String =
        "Cannot perform load. ${adType.longName} already used."

    private fun calledLoadLog(): String =
        "Called ${adType.longName}#load()"

    private fun cappedRuleLog(result: CappingDecision): String =
        "Ad capped by rules: ${result.blockedBy}"

    private fun calledShowLog(adSpaceId: String?): String =
        "Called ${adType.longName}#show() with adSpace: $adSpaceId"

    private fun showLog(loaded: LoadablePair) =
        "show ${loaded.config.networkDescription()}"

    private fun readyLog(isLoadableReady: Boolean) =
        "isReady = $isLoadableReady"

    /**
     * When closeForced is null, nothing is appended after the event name.
     */
    private fun dismissedLog(loaded: LoadablePair, closeForced: Boolean?) =
        "(lid:${loaded.config.adLifecycle.lifecycleId}) Received showListener#onDismissed ${
            closeForced?.let { "closeForced: $it" } ?: ""
        }"

    private fun notReadyNullLog() =
        "isReady false for loadable null"

    private fun loadedLog(loaded: LoadablePair) =
        "${adType.longName} (lid:${loaded.config.adLifecycle.lifecycleId}) Loaded - ${loaded.config.networkDescription()} (ecpm: ${loaded.config.firstAdapterInstance?.ecpm})"

    private fun missingShowLog(loadable: LoadablePair) =
        "${adType.longName} (lid:${loadable.config.adLifecycle.lifecycleId}) Detected missing show"

    private fun missingCloseLog(loadable: LoadablePair) =
        "${adType.longName} (lid:${loadable.config.adLifecycle.lifecycleId}) Detected missing close"

    private fun destroyLog() =
        "destroy ${loadedAd?.config?.networkDescription()}"

    private fun expirationLog() =
        "Received expirationListener#onExpired"

    private fun calledDestroyLog() =
        "Called ${adType.longName}#destroy()"

    private fun noFillLog(result: InternalLoadResult) =
        "${adType.longName} (lid:${result.adLifecycle.lifecycleId}) No Fill"

    private fun loadFailedLog(loadError: LoadError) =
        "${adType.longName} Load Failed - Error: ${loadError.message}"

    private fun httpFailedLog(error: HttpError) =
        "${adType.longName} Request Failed - Http error: ${error.message}"

    private fun viewErrorThresholdLog(config: ViewabilityConfiguration) =
        "$adType #viewErrorThreshold from init ${config.viewErrorThreshold}"

    /**
     * Each listed show error has its own message, and any other subtype throws.
     */
    private fun showFailureLog(e: ShowError, adInfo: String) = buildString {
        when (e) {
            is ShowError.ShowFailed -> {
                // The network prefix appears only for adapter show failures, and only when it is
                // not blank.
                if (!adInfo.isBlank()) {
                    append(adInfo)
                }
                append("${adType.longName} show failed.")
                // With adapter code 3 and error name X, the message ends "show failed. Adapter
                // code 3. Adapter error name X."
                e.adapterCode?.let { adapterCode ->
                    append(" Adapter code ${adapterCode.toInt()}.")
                }
                e.errorName?.let { error ->
                    append(" Adapter error name $error.")
                }
            }
            is ShowError.NotRequested -> append("Cannot perform show. ${adType.longName} not requested.")
            is ShowError.Loading -> append("Cannot perform show. ${adType.longName} is loading.")
            is ShowError.AlreadyUsed -> append("Cannot perform show. $adInfo ${adType.longName} already used.")
            is ShowError.NoLongerAvailable -> append("Cannot perform show. $adInfo ${adType.longName} no longer available.")
            is ShowError.Capped -> append("Cannot perform show. Capped by rule: ${e.ruleId}")
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
