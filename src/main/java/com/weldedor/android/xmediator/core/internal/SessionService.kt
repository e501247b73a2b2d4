/*
 * Connects session tracking to the impression tracker, the config store and the app lifecycle.
 * start saves the current session info, registers a listener on settings, and feeds each lifecycle
 * event to StateDispatchLambda for as long as scope lives. startSessionUpdater begins periodic
 * writes of the current session info and also runs a lifetime report once. Impression and close
 * events are stored with the session info current when the call is made. The report methods return
 * the tracker's results unchanged.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class SessionService(
    internal val scope: CoroutineScope,
    private val sessionRepository: LifecycleFlowProvider,
    internal val sessionUpdater: PollingScheduler,
    internal val settings: SessionManager,
    internal val impressionTracker: RoomSessionStatsRepository,
    internal val configStore: ConfigReader,
    internal val dispatchers: DispatcherHolder,
) : AdLoader3 {

    /** Stores a session that [settings] starts (after a long stay in the background). */
    suspend fun sessionCreationCoroutine() = SessionCreationCoroutine(this).execute()

    fun startSessionUpdater() {
        XMediatorLogger.debug(Category.segmentation) { "Starting session updater" }
        // Each tick launches its own coroutine on the default dispatcher, so the session info is
        // read when that coroutine runs, not when the updater fires.
        sessionUpdater.start {
            scope.launch(dispatchers.default().value) {
                impressionTracker.updateSession(settings.currentSessionInfo())
            }
        }
        // The lifetime report is generated here but its result is discarded.
        scope.launch(dispatchers.default().value) { fetchConfig() }
    }

    fun stopSessionUpdater() {
        XMediatorLogger.debug(Category.segmentation) { "Stopping session updater" }
        sessionUpdater.stop()
    }

    override fun start() {
        XMediatorLogger.info(Category.segmentation) { "Segmentation service started" }
        // The save runs in its own coroutine, so start returns before the session info is stored.
        scope.launch(dispatchers.default().value) { SaveSessionInfoAction(this@SessionService)() }
        settings.listeners += CoroutineLauncher(this)

        // The updater runs while the app is in the foreground.
        sessionRepository
            .lifecycleFlow
            .onEach { StateDispatchLambda(this)(it) }
            .launchIn(scope)
    }

    override suspend fun loadWithFloat(adType: AdType, eCpm: Float) {
        XMediatorLogger.info(Category.segmentation) { "Impression tracked: $adType, $eCpm" }
        impressionTracker.trackImpression(
            session = settings.currentSessionInfo(),
            type = adType,
            ecpm = eCpm
        )
    }

    override suspend fun loadWithLong(adType: AdType, duration: Long) {
        XMediatorLogger.info(Category.segmentation) { "Close tracked: $adType, $duration" }
        impressionTracker.trackClose(
            session = settings.currentSessionInfo(),
            type = adType,
            duration = duration
        )
    }

    /**
     * Both times are passed through as the report period, with no check of their order.
     */
    override suspend fun fetchWithTimeout(sessionStartTime: Long, asOfTime: Long): Any? {
        return impressionTracker.generateReportForPeriod(sessionStartTime, asOfTime)
    }

    override suspend fun fetchByKey(sessionId: String): Any? {
        return impressionTracker.generateReportForSession(sessionId)
    }

    override suspend fun fetchConfig(): Any? {
        return impressionTracker.generateLifetimeReport()
    }

    override suspend fun load(configuration: SegmentationSessionConfiguration) {
        XMediatorLogger.info(Category.segmentation) { "Saving configuration: $configuration" }
        configStore.write(configuration)
    }
}

/** SessionService as the session lambdas (CoroutineLauncher, StateDispatchLambda) name it. */
internal typealias StateHandler = SessionService

/** The default pool, where the session updates run. */
internal fun DispatcherHolder.default(): Lazy<CoroutineDispatcher> = dispatcherContext

/** Where new sessions are stored: IO. */
internal val DispatcherHolder.background: Lazy<CoroutineDispatcher> get() = lazyOf(Dispatchers.IO)
