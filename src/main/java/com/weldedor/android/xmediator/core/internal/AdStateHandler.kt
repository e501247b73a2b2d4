/*
 * startBannerViewabilityTracking resets the result state and then launches one job on the holder's
 * dispatcher, which collects the app lifecycle flow and runs the polling. refresh reads
 * currentState and delayTimer, which this class only clears at start, and it reports at most once
 * per tracking by using resultReported. The first refresh that finds the timer at its target
 * reports, cancels the job, and makes every later call return early. Only stopped is atomic; the
 * other fields are plain vars with no synchronization.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Tracks the viewability of one shown banner: while the app is in the foreground it polls the
 * banner's container (runIafPolling) and reports ImpressionSuccess once the ad view stayed viewable
 * for the configuration's time, or BannerObstructedViolation once it stayed covered or too little
 * visible for the view error threshold. One result per tracking.
 */
internal class AdStateHandler(
    private val scope: CoroutineScope,
    private val dispatchers: DispatcherHolder,
    private val uuid: String,
) {
    val stopped = AtomicBoolean(false)
    var viewability: DelayStateProvider? = null
    var config: ViewabilityConfiguration = ViewabilityConfiguration.DEFAULT
    var currentState: BaseEntity? = null
    var timerStarted = false
    var delayTimer: IntervalCounter? = null
    var trackingJob: Job? = null
    var onResult: ((ImpressionResult) -> Unit)? = null
    var resultReported = false

    fun startBannerViewabilityTracking(
        viewable: DelayStateProvider,
        configuration: ViewabilityConfiguration,
        listener: (ImpressionResult) -> Unit,
    ) {
        viewability = viewable
        config = configuration
        onResult = listener
        resultReported = false
        currentState = null
        delayTimer = null
        // Launched in the given scope, so cancelling that scope also ends tracking.
        trackingJob = scope.launch(dispatchers.context.value) {
            // launchIn starts the collection as a child job without waiting, so lifecycle changes
            // are heard while polling runs, and cancelling trackingJob stops both.
            LifecycleFlowProvider().lifecycleFlow.onEach(AdStateChangeLambda(this@AdStateHandler)::invoke).launchIn(this)
            runIafPolling(configuration, this@AdStateHandler)
        }
    }

    fun onForeground() = stopped.set(false)

    fun onBackground() = stopped.set(true)

    /** Called after each poll: reports the result once the current state's timer reached its target. */
    fun refresh() {
        // Returns early while delayTimer is null, as it is right after start.
        val timer = delayTimer ?: return
        if (!timerStarted) {
            timerStarted = true
            XMediatorLogger.debug(Category.banner) { "($uuid) viewability timer started for $currentState" }
        }
        // Waits until counter reaches first; with first 5, a counter of 4 returns here and 5
        // reports. After a report, every call returns here.
        if (resultReported || timer.counter < timer.first) return
        // Set before the cancel and the callback, so a refresh reached during them returns early.
        resultReported = true
        trackingJob?.cancel()
        // The result depends only on the state whose timer finished: NotObstructed gives success,
        // and any other state, or null, gives the obstruction violation.
        onResult?.invoke(if (currentState is NotObstructed) ImpressionSuccess else BannerObstructedViolation.INSTANCE)
    }
}
