/*
 * Installs StrictMode thread and VM policies on API 28 and above; on older versions
 * enableStrictMode does nothing. Each policy's listener sends the violation to the error log,
 * building the message with the matching helper.
 */
package com.weldedor.android.xmediator.core.internal

import android.os.Build
import android.os.StrictMode
import android.os.strictmode.Violation
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal object StrictModeUtils {
    fun enableStrictMode() {
        // Penalty listeners need API 28
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            StrictMode.setThreadPolicy(
                StrictMode.ThreadPolicy.Builder().apply {
                    detectAll()
                    penaltyListener(DirectExecutor(), ::logThreadViolation)
                }.build()
            )

            StrictMode.setVmPolicy(
                StrictMode.VmPolicy.Builder().apply {
                    // Only these four VM checks are enabled, unlike the thread policy, which turns
                    // on every check through detectAll.
                    detectActivityLeaks()
                    detectLeakedClosableObjects()
                    detectLeakedSqlLiteObjects()
                    detectLeakedRegistrationObjects()
                    penaltyListener(DirectExecutor(), ::logVmViolation)
                }.build()
            )
        }
    }

    /**
     * Both message helpers embed the violation's full stack trace, so each log entry shows where
     * the violation occurred.
     */
    internal fun threadViolationMessage(violation: Violation) = "(StrictMode): Thread policy violation: ${violation.stackTraceToString()}"

    internal fun logThreadViolation(violation: Violation) {
        XMediatorLogger.error { threadViolationMessage(violation) }
    }

    internal fun vmViolationMessage(violation: Violation) = "(StrictMode): VM policy violation: ${violation.stackTraceToString()}"

    internal fun logVmViolation(violation: Violation) {
        XMediatorLogger.error { vmViolationMessage(violation) }
    }
}
