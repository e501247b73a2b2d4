/*
 * Watches for this app's own process being reported NOT_RESPONDING while in the foreground, and
 * saves an error event for it. start, which runs only once, collects a foreground/background flow
 * on the main dispatcher: foreground schedules checkForAnr every 500 ms on a single-thread
 * executor, background cancels it. Each check captures the main thread's stack, lets the matcher
 * name a culprit and saves the event through the reporter pair. reported clears whenever no ANR is
 * seen, so each new episode can be saved again.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Looper
import android.os.Process
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal class AnrTracker(
    application: Application,
    private val stackClassifier: StackTraceMatcher,
    private val reporter: StatePair
) {
    private val appContext = application.applicationContext
    private val uid = Process.myUid()
    @JvmField internal val executor = Executors.newSingleThreadScheduledExecutor()
    private var lastStackTrace: Array<StackTraceElement>? = null
    private var reported = false
    @JvmField internal var checkSchedule: ScheduledFuture<*>? = null
    private val lifecycleProvider = LifecycleFlowProvider()
    private val scope = CoroutineScope(Dispatchers.Main)
    private val started = AtomicBoolean(false)
    @JvmField internal val checkTask = Runnable { checkForAnr() }

    fun start() {
        // getAndSet makes repeated calls return without collecting the flow twice.
        if (started.getAndSet(true)) return
        XMediatorLogger.info(Category(InitLogCategory.CATEGORY)) { "Installed anr tracker" }
        scope.launch {
            // collectLatest lets a newer lifecycle state cancel handling of an older one.
            lifecycleProvider.lifecycleFlow.collectLatest { state ->
                if (state == ForegroundState.Foreground) {
                    startChecks()
                } else {
                    stopChecks()
                }
            }
        }
    }

    private fun startChecks() {
        // Cancelling first keeps at most one repeating check scheduled.
        stopChecks()
        checkSchedule = executor.scheduleAtFixedRate(checkTask, 0, 500, TimeUnit.MILLISECONDS)
    }

    private fun stopChecks() {
        checkSchedule?.cancel(false)
        checkSchedule = null
    }

    private fun checkForAnr() {
        // Every exception is caught because a scheduleAtFixedRate task that throws is not run
        // again.
        try {
            val am = appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val processes = am.processesInErrorState
            val anrProcess = processes?.firstOrNull { it.uid == uid }
            // No entry for this uid, or another error condition, ends the episode.
            if (anrProcess == null || anrProcess.condition != ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                reported = false
                return
            }
            val currentStackTrace = Looper.getMainLooper().thread.stackTrace
            val culprit = stackClassifier.findMatchingRule(currentStackTrace) ?: MediaType2.APPLICATION
            // A check whose stack equals the previous one saves nothing; within one episode only
            // the first new stack saves an event, while later ones only update lastStackTrace.
            if (!currentStackTrace.contentEquals(lastStackTrace)) {
                lastStackTrace = currentStackTrace
                if (!reported) {
                    reported = true
                    // The event carries type "anr", the culprit's name, the short message and the
                    // stack frames joined with "|".
                    val event = reporter.first.createEvent("anr", culprit.name, anrProcess.shortMsg, currentStackTrace.joinToString("|"), null)
                    reporter.second.saveError(event)
                }
            }
        } catch (e: Exception) {
            // Ignored
        }
    }
}
