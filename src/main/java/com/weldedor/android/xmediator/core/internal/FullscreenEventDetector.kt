/*
 * Tracks one placement's fullscreen show and reports a missing show or a missing close through
 * optional callbacks. onShowEvent marks that some event arrived; on dismiss or a failed show, it
 * sets a terminal flag and resets. Both handleMissing methods return early once either terminal
 * flag is set, so a detection that comes after a dismiss is ignored.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.cancel

internal class FullscreenEventDetector(
    val placement: String,
    showDelayMillis: Long,
    closeDelayMillis: Long,
    dispatcherProvider: DispatcherProvider,
) {

    companion object {
        val logTag = Category("FULLSCREEN-EVENT-DETECTOR")
    }

    var validation: ScreenWatcher? = null
    var onMissingShow: (() -> Unit)? = null
    var onMissingClose: (() -> Unit)? = null
    var showEventsReceived = false
    var showFailed = false
    var dismissed = false
    var activity: Activity? = null

    fun onShowEvent(showEvent: ShowEvent) {
        when (showEvent) {
            ShowEvent.DISMISS -> {
                XMediatorLogger.info(logTag) { "$placement Dismiss event received, cancelling validation" }
                dismissed = true
                reset()
            }

            ShowEvent.FAIL_SHOW -> {
                XMediatorLogger.info(logTag) { "$placement Show failed, cancelling validation" }
                showFailed = true
                reset()
            }

            else -> {
                XMediatorLogger.debug(logTag) { "$placement Show event received ($showEvent)" }
                showEventsReceived = true
            }
        }
    }

    /**
     * Leaves showEventsReceived, showFailed and dismissed unchanged. The watcher stays referenced,
     * but its jobs are cancelled and its scope is cancelled.
     */
    fun reset() {
        validation?.apply {
            pauseJob?.cancel()
            pauseJob = null
            resumeJob?.cancel()
            resumeJob = null
            isPaused = false
            stop()
            scope.cancel()
        }
        onMissingShow = null
        onMissingClose = null
        activity = null
    }

    fun handleMissingShowDetection() {
        if (showFailed || dismissed) return
        val currentActivity = activity?.javaClass?.simpleName ?: "Unknown"
        XMediatorLogger.warning(logTag) { "$placement Missing show detected for $currentActivity with show events received: $showEventsReceived" }
        // The callback is invoked before reset because reset sets it to null; swapping these two
        // lines would silently drop the report.
        onMissingShow?.invoke()
        reset()
    }

    fun handleMissingCloseDetection() {
        if (showFailed || dismissed) return
        val currentActivity = activity?.javaClass?.simpleName ?: "Unknown"
        XMediatorLogger.warning(logTag) { "$placement Missing close detected for $currentActivity with show events received: $showEventsReceived" }
        // Uses the same order as the show case: invoke first, then reset.
        onMissingClose?.invoke()
        reset()
    }

    fun cleanup() {
        XMediatorLogger.debug(logTag) { "$placement Cleaning up" }
        reset()
    }
}
