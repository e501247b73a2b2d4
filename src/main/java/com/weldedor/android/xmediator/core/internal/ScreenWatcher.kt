/*
 * Watches one target activity through application-wide lifecycle callbacks and runs delayed checks
 * after registration and after each resume of that activity. start validates the activity, stores
 * it weakly with the two handlers, registers once, and launches a pause check in the supervisor
 * scope. A pause of the target cancels that check and sets isPaused; the next resume of the target
 * then launches a resume check. stop unregisters and drops the references. The launched tasks
 * receive this watcher, whose jobs, timers, handlers and delays are internal, and checkMissing
 * logs how late a detection came.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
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
internal class ScreenWatcher(
    private val detectorName: String,
    private val activity: Activity,
    internal val sdkContext: DispatcherProvider,
    internal val showDelayMillis: Long,
    internal val closeDelayMillis: Long,
    private val logTag: Category
) : Application.ActivityLifecycleCallbacks {
    /**
     * Log texts are built lazily inside the logger lambdas, so no string work happens when the
     * level is disabled.
     */
    private companion object {
        /**
         * Each builder takes the detector as a parameter because the companion has no instance of
         * its own; companion and class share private scope, so the builder can read the detector's
         * private name and activity.
         */
        private fun invalidStateMessage(detector: ScreenWatcher): String =
            "${detector.detectorName} Activity ${detector.activity.javaClass.name} is not in a valid state. Won't start detector."

        private fun registeredMessage(detector: ScreenWatcher): String =
            "${detector.detectorName} Registered for ${detector.activity.javaClass.name} with close delay ${detector.closeDelayMillis} and show delay ${detector.showDelayMillis}"

        private fun unregisteredMessage(detector: ScreenWatcher): String =
            buildString {
                append(detector.detectorName)
                append(" Unregistered")
            }

        private fun resumedMessage(
            detector: ScreenWatcher,
            activity: Activity
        ): String =
            "${detector.detectorName} onActivityResumed (was paused) for ${activity.javaClass.name}"

        private fun unregisterFailureMessage(
            detector: ScreenWatcher,
            e: Exception
        ): String =
            "${detector.detectorName} Failed to unregister: ${e.message}"

        private fun registerFailureMessage(
            detector: ScreenWatcher,
            e: Exception
        ): String =
            "${detector.detectorName} Failed to register: ${e.message}"

        private fun pauseMessage(
            detector: ScreenWatcher,
            activity: Activity
        ): String = "${detector.detectorName} onPause for ${activity.javaClass.name}"

        private fun notResumedMessage(detector: ScreenWatcher): String =
            buildString {
                append(detector.detectorName)
                append(" Activity is not resumed. Won't start detector.")
            }

        /**
         * Used when detection came more than 1500ms past the configured delay. detectedAfter is
         * the elapsed time, configuredMillis the configured delay and actualMillis the delay the
         * caller passed.
         */
        private fun missingDetectedWindowMessage(
            detector: ScreenWatcher,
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

        /**
         * The debug variant of the message above, which leaves out the configured delay.
         */
        private fun missingDetectedMessage(
            detector: ScreenWatcher,
            name: String,
            detectedAfter: Long,
            actualMillis: Long
        ): String = "${detector.detectorName} Missing $name detected after ${detectedAfter}ms (actually delayed: $actualMillis)"
    }

    /**
     * SupervisorJob keeps one failed pause or resume check from cancelling the other jobs in this
     * scope.
     */
    internal val scope = CoroutineScope(sdkContext.dispatcher.value + SupervisorJob())

    /**
     * Held weakly so that a watcher still registered does not keep a finished activity alive; once
     * the reference is cleared, both pause and resume callbacks ignore every event.
     */
    private var targetActivityRef: WeakReference<Activity>? = null
    /**
     * Set only by a pause of the target activity; a resume is acted on only while this is true.
     */
    internal var isPaused = false
    /**
     * Each job slot holds at most one live check: a new check cancels and replaces the old one,
     * and onActivityPaused also cancels pauseJob.
     */
    internal var resumeJob: Job? = null
    internal var pauseJob: Job? = null
    /**
     * Set by every valid start and cleared by stop; note that detectorConfig holds the
     * MissingCloseDetectionHandler and detectorListener the MissingShowDetectionHandler.
     */
    internal var detectorConfig: MissingCloseDetectionHandler? = null
    internal var detectorListener: MissingShowDetectionHandler? = null
    /**
     * Covers only this watcher's own registration: start registers only while it is false, and
     * stop unregisters only while it is true.
     */
    private var isRegistered = false

    // Timers for tracking delays
    internal val pauseTimer = ElapsedTimer()
    /**
     * pauseTimer restarts on each successful registration and resumeTimer on each resume that
     * follows a pause; nothing here stops either timer.
     */
    internal val resumeTimer = ElapsedTimer()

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
            // An invalid activity returns before anything is stored, so the earlier target,
            // handlers and registration stay as they were.
            XMediatorLogger.warning(logTag) { invalidStateMessage(this) }
            return
        }

        // The target and handlers are replaced on every valid start, even when already registered.
        // A repeat start therefore swaps the handlers without launching a new pause check.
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
                // delayTimer and checkTimer belong to this check alone, so a later check gets a
                // fresh pair while the watcher's pauseTimer is restarted.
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
                        // Runs in the supervisor scope until the target's pause cancels it, so it
                        // runs to its end only when no pause arrives in time.
                        DelayedRefreshTask(this@ScreenWatcher, checkTimer, delayTimer).run(this)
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
        // Application-wide registration means this fires for every activity in the app, which is
        // why the target check below is needed.
        val targetActivity = targetActivityRef?.get()

        // Resumes of other activities and resumes not preceded by a pause of the target are
        // ignored.
        if (targetActivity != null && activity == targetActivity && isPaused) {
            XMediatorLogger.info(logTag) { resumedMessage(this, activity) }

            // resumeTimer is restarted for each acted-on resume, along with a fresh local pair of
            // timers for this check.
            resumeTimer.startTimer()
            val delayTimer = ElapsedTimer()
            delayTimer.startTimer()
            val checkTimer = ElapsedTimer()
            checkTimer.startTimer()
            // A resume check still running from an earlier pause-resume cycle is cancelled, so
            // only the newest one runs.
            resumeJob?.cancel()
            resumeJob = null
            // The flag is cleared before the job is launched, so a second resume without a new
            // pause does not start another check.
            isPaused = false
            resumeJob =
                scope.launch {
                    DelayedExtraTimeJob(this@ScreenWatcher, checkTimer, delayTimer).run(this)
                }
        }
    }

    /**
     * A pause of the target ends the pause check launched by start and arms the handling of the
     * next resume.
     */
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

    /**
     * Only pause and resume matter to detection; this and the remaining callbacks are left empty.
     */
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
            // Only RESUMED passes: an activity in STARTED is rejected with a warning, while one in
            // RESUMED goes on to the next check.
            val lifecycleState = activity.lifecycle.currentState
            if (!lifecycleState.isAtLeast(Lifecycle.State.RESUMED)) {
                XMediatorLogger.warning(logTag) { notResumedMessage(this) }
                return false
            }
        }

        // This check comes after the lifecycle one, so a finishing activity that is still RESUMED
        // is rejected here without a log.
        if (activity.isFinishing || activity.isDestroyed) {
            return false
        }

        return true
    }

    /**
     * Only logs. timer measures the check, delay is reported as the actual wait, configDelay is
     * the configured wait, and missing names the event in the text.
     */
    fun checkMissing(
        timer: ElapsedTimer,
        delay: Long,
        configDelay: Long,
        missing: String
    ) {
        // Warn when the detection came more than 1500ms after the configured delay
        val elapsed = timer.elapsed()
        // Example: with a configured delay of 3000ms, an elapsed time of 4600ms logs a warning and
        // 4400ms logs at debug.
        if (elapsed - configDelay > 1500L) {
            // Being exactly 1500ms over still logs at debug; only above that does the message add
            // the configured delay.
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
