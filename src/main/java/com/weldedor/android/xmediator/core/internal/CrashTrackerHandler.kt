package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.atomic.AtomicBoolean

/**
 * [Thread.UncaughtExceptionHandler] that reports crashes to the [CrashReporter] and then
 * delegates to the previously installed default handler.
 *
 * Any throwable raised by the toggle check, the classification step or by
 * [CrashReporter.reportCrash] / [CrashReporter.reportThrowable] is swallowed, so the original
 * crash still reaches the previous handler.
 *
 * @property enabledCheck Detailed-mode predicate, evaluated on every uncaught exception.
 */
internal class CrashTrackerHandler(
    private val crashSink: CrashReporter,
    private val install: StackTraceMatcher,
    private val crashFormatter: ErrorReportFactory,
) : Thread.UncaughtExceptionHandler {
    private val enabledCheck: () -> Boolean = { detailedCrashReportEnabled() }
    private var previousHandler: Thread.UncaughtExceptionHandler? = null
    private val installed = AtomicBoolean(false)

    companion object {
        private fun detailedCrashReportEnabled(): Boolean = XMediatorToggles.isDetailedCrashReportEnabled

        private fun installedMessage(): String = "Installed crash tracker"
    }

    /**
     * Swaps the JVM-wide default [Thread.UncaughtExceptionHandler] for this tracker, keeping a
     * reference to the previous handler so we delegate after the report fires.
     */
    fun installTracker() {
        // Installed once (each init starts error tracking): a second install would make this tracker
        // its own previous handler.
        if (installed.getAndSet(true)) return
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
        XMediatorLogger.info(Category(InitLogCategory.CATEGORY), ::installedMessage)
    }

    /**
     * Sends a crash report or a classified throwable to the [CrashReporter] and then delegates to
     * [previousHandler].
     *
     * Detailed mode: builds an [com.drabenex.xmediator.core.api.entities.ErrorReport] from the
     * throwable and the [thread] name via [ErrorReportFactory.toErrorReport] and forwards it.
     *
     * Partial mode: walks the cause chain through [StackTraceMatcher] to derive [MediaType2]; falls
     * back to [MediaType2.APPLICATION] when no rule matches.
     */
    override fun uncaughtException(
        thread: Thread,
        throwable: Throwable,
    ) {
        try {
            if (enabledCheck()) {
                crashSink.reportCrash(crashFormatter.toErrorReport(throwable, thread.name))
            } else {
                var type: MediaType2? = null
                var previous: Throwable? = null
                var current: Throwable? = throwable
                // Stops at the end of the cause chain or when a throwable is its own cause, so a
                // self-referencing cause cannot loop forever.
                while (current != null && current != previous) {
                    // The first throwable in the chain whose stack trace matches a rule decides
                    // the type; outer throwables take precedence over their causes.
                    val match = install.findMatchingRule(current.stackTrace)
                    if (match != null) {
                        type = match
                        break
                    }
                    previous = current
                    current = current.cause
                }
                // Unmatched crashes are attributed to the application.
                type = type ?: MediaType2.APPLICATION
                // The original throwable is reported, not the link of the chain that matched.
                crashSink.reportThrowable(throwable, type)
            }
        } catch (_: Throwable) {
        }
        // Runs even when reporting failed, so the platform's default crash behaviour still
        // happens; when no handler was installed before, nothing further is done.
        previousHandler?.uncaughtException(thread, throwable)
    }
}
