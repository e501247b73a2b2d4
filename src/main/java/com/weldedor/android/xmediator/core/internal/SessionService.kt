package com.weldedor.android.xmediator.core.internal

import androidx.lifecycle.Lifecycle
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Wires session lifecycle, foreground state and impression or close tracking to the segmentation
 * storage.
 */
internal class SessionService(
    private val scope: CoroutineScope,
    private val sessionRepository: LifecycleFlowProvider,
    private val sessionUpdater: PollingScheduler,
    private val settings: SessionManager,
    private val impressionTracker: RoomSessionStatsRepository,
    private val configStore: ConfigReader,
    private val dispatchers: DispatcherHolder,
) : AdLoader3 {

    private fun startSessionUpdater() {
        XMediatorLogger.debug(Category.segmentation) { "Starting session updater" }
        // The updater tick only launches a coroutine, so the session update runs on the default
        // dispatcher and not on the updater's caller.
        sessionUpdater.start {
            scope.launch(dispatchers.default().value) {
                settings.updateCurrentSession()
            }
        }
        // Config fetch runs in parallel with the updater rather than waiting for the first tick.
        scope.launch(dispatchers.default().value) { fetchConfig() }
    }

    private fun stopSessionUpdater() {
        XMediatorLogger.debug(Category.segmentation) { "Stopping session updater" }
        sessionUpdater.stop()
    }

    override fun start() {
        XMediatorLogger.info(Category.segmentation) { "Segmentation service started" }
        // Session start is launched asynchronously, so the listener below may be registered before
        // the session actually starts.
        scope.launch(dispatchers.default().value) {
            val appInstallTime = settings.currentSessionInfo().appInstallTime
            settings.startSession(appInstallTime)
        }
        // The updater runs only between session start and end callbacks.
        settings.addSessionUpdaterListener(
            object : SessionUpdaterListener {
                override fun onSessionStarted() = startSessionUpdater()

                override fun onSessionEnded() = stopSessionUpdater()
            }
        )

        sessionRepository
            .lifecycleFlow
            .onEach {
                // Only ON_START and ON_STOP change foreground state; all other lifecycle events
                // are ignored.
                when (it) {
                    Lifecycle.Event.ON_START -> settings.markInForeground()
                    Lifecycle.Event.ON_STOP -> settings.markInBackground()
                    else -> Unit
                }
            }
            .launchIn(scope)
    }

    override suspend fun loadWithFloat(adType: AdType, eCpm: Float) {
        XMediatorLogger.info(Category.segmentation) { "Impression tracked: $adType, $eCpm" }
        impressionTracker.trackImpression(
            sessionInfo = settings.currentSessionInfo(),
            adType = adType,
            eCpm = eCpm
        )
    }

    override suspend fun loadWithLong(adType: AdType, duration: Long) {
        XMediatorLogger.info(Category.segmentation) { "Close tracked: $adType, $duration" }
        impressionTracker.trackClose(
            sessionInfo = settings.currentSessionInfo(),
            adType = adType,
            duration = duration
        )
    }

    override suspend fun fetchWithTimeout(sessionStartTime: Long, asOfTime: Long) {
        return impressionTracker.generateReportForPeriod(sessionStartTime, asOfTime)
    }

    override suspend fun fetchByKey(sessionId: String) {
        return impressionTracker.generateReportForSession(sessionId)
    }

    override suspend fun fetchConfig() {
        return impressionTracker.fetchConfig()
    }

    override suspend fun load(fh: SegmentationSessionConfiguration) {
        XMediatorLogger.info(Category.segmentation) { "Saving configuration: $fh" }
        configStore.write(fh)
    }
}
