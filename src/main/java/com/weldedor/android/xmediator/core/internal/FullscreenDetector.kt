package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Activity lifecycle detector for fullscreen ad formats.
 *
 * Detection strategy:
 * - onResume: Activity was paused and has returned
 * - onPause: The target activity lost focus
 */
internal class FullscreenDetector(
    private val detectorName: String,
    private val activity: Activity,
    private val sdkContext: DispatcherHolder,
    private val showDelayMillis: Long,
    private val closeDelayMillis: Long,
    private val logTag: String
) : Application.ActivityLifecycleCallbacks {
    /**
     * Log texts are built lazily inside the logger lambdas, so no string work happens when the
     * level is disabled.
     */
    private companion object {
        private fun invalidStateMessage(detector: FullscreenDetector): String =
            "${detector.detectorName} Activity ${detector.activity.javaClass.name} is not in a valid state. Won't start detector."

        private fun registeredMessage(detector: FullscreenDetector): String =
            "${detector.detectorName} Registered for ${detector.activity.javaClass.name} with close delay ${detector.closeDelayMillis} and show delay ${detector.showDelayMillis}"

        private fun unregisteredMessage(detector: FullscreenDetector): String =
            buildString {
                append(detector.detectorName)
                append(" Unregistered")
            }

        private fun resumedMessage(
            detector: FullscreenDetector,
            activity: Activity
        ): String =
            "${detector.detectorName} onActivityResumed (was paused) for ${activity.javaClass.name}"

        private fun unregisterFailureMessage(
            detector: FullscreenDetector,
            e: Exception
        ): String =
            "${detector.detectorName} Failed to unregister: ${e.message}"

        private fun registerFailureMessage(
            detector: FullscreenDetector,
            e: Exception
        ): String =
            "${detector.detectorName} Failed to register: ${e.message}"

        private fun pauseMessage(
            detector: FullscreenDetector,
            activity: Activity
        ): String = "${detector.detectorName} onPause for ${activity.javaClass.name}"

        private fun notResumedMessage(detector: FullscreenDetector): String =
            buildString {
                append(detector.detectorName)
                append(" Activity is not resumed. Won't start detector.")
            }

        private fun missingDetectedWindowMessage(
            detector: FullscreenDetector,
            name: String,
            detectedAfter: Long,
            configuredMillis: Long,
            actualMillis: Long
        ): String =
            buildString {
                append(detector.detectorName)
                append(" Missing ")
                append(name)
                append(" detected after ")
                append(detectedAfter)
                append("ms (configured: ")
                append(configuredMillis)
                append("ms, actually delayed: ")
                append(actualMillis)
                append(')')
            }

        private fun missingDetectedMessage(
            detector: FullscreenDetector,
            name: String,
            detectedAfter: Long,
            actualMillis: Long
        ): String = "${detector.detectorName} Missing $name detected after ${detectedAfter}ms (actually delayed: $actualMillis)"
    }

    /**
     * SupervisorJob keeps one failed pause or resume check from cancelling the other jobs in this
     * scope.
     */
    private val scope = CoroutineScope(sdkContext.ioContext + SupervisorJob())

    private var targetActivityRef: WeakReference<Activity>? = null
    /**
     * Set only by a pause of the target activity; a resume is acted on only while this is true.
     */
    private var isPaused = false
    private var resumeJob: Job? = null
    private var pauseJob: Job? = null
    private var detectorConfig: MissingCloseDetectionHandler? = null
    private var detectorListener: MissingShowDetectionHandler? = null
    private var isRegistered = false

    // Timers for tracking delays
    private val pauseTimer = ElapsedTimer()
    private val resumeTimer = ElapsedTimer()

    /**
     * Start detection for the given activity.
     * This method registers for activity lifecycle callbacks and begins monitoring.
     */
    fun start(
        detectorListener: MissingShowDetectionHandler,
        detectorConfig: MissingCloseDetectionHandler
    ) {
        // Validate activity state
        if (!isActivityValid(activity)) {
            XMediatorLogger.warning(logTag) { invalidStateMessage(this) }
            return
        }

        targetActivityRef = WeakReference(activity)
        this.detectorConfig = detectorConfig
        this.detectorListener = detectorListener

        // Register for activity lifecycle callbacks
        if (!isRegistered) {
            try {
                // Unregistering first keeps a second registration from delivering every lifecycle
                // callback twice.
                activity.application.unregisterActivityLifecycleCallbacks(this)
                activity.application.registerActivityLifecycleCallbacks(this)
                isRegistered = true
                XMediatorLogger.info(logTag) { registeredMessage(this) }

                // Check if onPause was received
                pauseTimer.startTimer()
                val delayTimer = ElapsedTimer()
                delayTimer.startTimer()
                val checkTimer = ElapsedTimer()
                checkTimer.startTimer()
                // Any earlier pause check is cancelled before the new one is launched, so at most
                // one pause job is live at a time.
                pauseJob?.cancel()
                pauseJob = null
                pauseJob =
                    scope.launch {
                        DelayedRefreshTask(this@FullscreenDetector, checkTimer, delayTimer)
                    }
            } catch (e: Exception) {
                // A failed registration leaves isRegistered false, so a later start retries the
                // whole registration.
                XMediatorLogger.warning(logTag) { registerFailureMessage(this, e) }
            }
        }
    }

    /**
     * Stop detection and clean up resources.
     */
    fun stop() {
        // Without a registration there is nothing to unregister, but the references below are
        // still cleared.
        if (isRegistered) {
            try {
                // Unregister from activity lifecycle callbacks
                targetActivityRef?.get()?.application?.unregisterActivityLifecycleCallbacks(this)
                isRegistered = false
                XMediatorLogger.debug(logTag) { unregisteredMessage(this) }
            } catch (e: Exception) {
                XMediatorLogger.warning(logTag) { unregisterFailureMessage(this, e) }
            }
        }

        // Clear references
        targetActivityRef = null
        detectorConfig = null
        detectorListener = null
    }

    // Activity Lifecycle Callbacks
    override fun onActivityResumed(activity: Activity) {
        val targetActivity = targetActivityRef?.get()

        // Resumes of other activities and resumes not preceded by a pause of the target are
        // ignored.
        if (targetActivity != null && activity == targetActivity && isPaused) {
            XMediatorLogger.info(logTag) { resumedMessage(this, activity) }

            resumeTimer.startTimer()
            val delayTimer = ElapsedTimer()
            delayTimer.startTimer()
            val checkTimer = ElapsedTimer()
            checkTimer.startTimer()
            resumeJob?.cancel()
            resumeJob = null
            // The flag is cleared before the job is launched, so a second resume without a new
            // pause does not start another check.
            isPaused = false
            resumeJob =
                scope.launch {
                    DelayedExtraTimeJob(this@FullscreenDetector, checkTimer, delayTimer)
                }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        // Only track lifecycle changes in the target activity
        val targetActivity = targetActivityRef?.get() ?: return
        if (activity != targetActivity) return

        // Cancel inactivity timer
        pauseJob?.cancel()
        pauseJob = null

        // We detect when in PAUSED state
        isPaused = true

        XMediatorLogger.info(logTag) { pauseMessage(this, activity) }
    }

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?
    ) {
        // Not needed for our detection
    }

    override fun onActivityStarted(activity: Activity) {
        // Not needed for our detection
    }

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle
    ) {
        // Not needed for our detection
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Not needed for our detection
    }

    /**
     * Check if the activity is in a valid state to show ads.
     */
    fun isActivityValid(activity: Activity): Boolean {
        // With validation toggled off, every activity counts as valid, even one that is finishing.
        if (!XMediatorToggles.fullscreenDetectorValidateActivity) return true

        // Activities that are not LifecycleOwners skip the RESUMED check and are judged only by
        // finishing or destroyed.
        if (activity is LifecycleOwner) {
            val lifecycleState = activity.lifecycle.currentState
            if (!lifecycleState.isAtLeast(Lifecycle.State.RESUMED)) {
                XMediatorLogger.warning(logTag) { notResumedMessage(this) }
                return false
            }
        }

        if (activity.isFinishing || activity.isDestroyed) {
            return false
        }

        return true
    }

    fun checkMissing(
        timer: ElapsedTimer,
        delay: Long,
        configDelay: Long,
        missing: String
    ) {
        // Warn when the detection came more than 1500ms after the configured delay
        val elapsed = timer.getElapsedMillis()
        // Example: with a configured delay of 3000ms, an elapsed time of 4600ms logs a warning and
        // 4400ms logs at debug.
        if (elapsed - configDelay > 1500L) {
            XMediatorLogger.warning(logTag) {
                missingDetectedWindowMessage(this, missing, elapsed, configDelay, delay)
            }
        } else {
            XMediatorLogger.debug(logTag) {
                missingDetectedMessage(this, missing, elapsed, delay)
            }
        }
    }
}
