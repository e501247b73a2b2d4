/*
 * Decides from viewability whether a banner counts as an impression. start keeps the listener and
 * launches two loops, each on its own dispatcher: a poll loop, which is handed this tracker, and
 * an impression-check loop. Once timer.counter reaches timer.first, checkImpression reports
 * Viewable or Obstructed and cancels both loops. stop reports Released and marks the tracker
 * finished.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class BannerViewabilityImpressionTracker(
    private val dispatchers: DispatcherHolder,
    private val scope: CoroutineScope,
    internal val viewabilityChecker: DelayStateProvider,
    internal val config: ViewabilityConfiguration,
    private val logTag: String,
    internal val eventSink: LifecycleFlowProvider,
) : ImpressionTracker2 {

    /**
     * Set by start and null until then, so checkImpression and stop notify no one before start.
     */
    private var listener: ((ImpressionResult) -> Unit)? = null

    private var trackerState: TrackerState = TrackerState.Created

    val paused = AtomicBoolean(false)

    // Written by the tracking loops
    var state: BaseEntity = IdleStateHolder.INSTANCE

    var isIdle = true

    private var pollJob: Job? = null
    private var checkJob: Job? = null

    var timer: IntervalCounter? = null

    override fun start(listener: (ImpressionResult) -> Unit) {
        logDebug { "start tracking [config=${config}]" }
        this.listener = listener
        this.pollJob = scope.launch(dispatchers.context.value) { ViewabilityPollLoop(this@BannerViewabilityImpressionTracker).run() }
        this.checkJob = scope.launch(dispatchers.dispatcherContext.value) { impressionCheckLoop() }
    }

    fun checkImpression() {
        timer?.let {
            // Example: with first = 3, a counter of 3 fires the callback and a counter of 2 does
            // nothing. A null timer never fires.
            if (it.counter >= it.first) {
                logDebug { "Triggering impression callback()" }
                listener?.invoke(evaluateViewability())
                cancelJobs()
            }
        }
    }

    private fun evaluateViewability(): ImpressionResult {
        // Only NotObstructed counts as viewable, and any other checker result is reported as
        // Obstructed.
        return when (viewabilityChecker.checkViewability(config.minVisibleArea)) {
            NotObstructed.INSTANCE -> {
                trackerState = TrackerState.Created
                ViewabilityEvent.Viewable
            }

            else -> {
                XMediatorLogger.debug(Category.banner) { formatLogMessage { "Obstructed by ${(viewabilityChecker as? ViewabilityFrameLayout)?.obstructingViewInfo}" } }
                ViewabilityEvent.Obstructed
            }
        }
    }

    private fun cancelJobs() {
        timer?.counter = 0L
        checkJob?.cancel()
        checkJob = null
        pollJob?.cancel()
        pollJob = null
        trackerState = TrackerState.Created
    }

    fun pause() {
        logDebug { "pause()" }
        paused.set(true)
        // Zeroing the counter makes the count toward timer.first start over after resume instead
        // of carrying on.
        timer?.counter = 0L
    }

    fun resume() {
        logDebug { "resume()" }
        paused.set(false)
    }

    /** The app went to the background (the tracking pauses) or came back (it resumes). */
    fun handleViewabilityEvent(state: ForegroundState) = if (state == ForegroundState.Background) pause() else resume()

    override fun stop() {
        // After an earlier cancelJobs, such as one following a fired impression, checkJob is null
        // and no Released is sent. None is sent while isIdle is true either.
        if (!isIdle && checkJob != null) {
            listener?.invoke(ViewabilityEvent.Released)
        }
        cancelJobs()
        // This is set after cancelJobs, which resets the state to Created, so Finished is what
        // remains.
        trackerState = TrackerState.Finished
    }

    /**
     * Only Finished counts as inactive; stop sets it.
     */
    override val isActive: Boolean
        get() = trackerState != TrackerState.Finished

    private inline fun logDebug(crossinline message: () -> String) {
        XMediatorLogger.debug(Category.banner) { formatLogMessage(message) }
    }

    private inline fun formatLogMessage(crossinline message: () -> String): String =
        "($logTag) BannerViewabilityImpressionTracker: ${message()}"
}
