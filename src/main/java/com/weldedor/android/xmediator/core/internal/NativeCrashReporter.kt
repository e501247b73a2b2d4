/*
 * On Android R and later, reads this app's historical process exit reasons and keeps the native
 * crashes. Each crash whose timestamp, in whole seconds, is not yet in the reported set becomes an
 * ErrorReport2 with a fresh id from the event factory. The reported set is a string set kept in
 * the settings store under reportedKey, and markReported updates it through MarkReportedEdit.
 * Failures while reading exit reasons are logged and treated as no crashes.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.ActivityManager
import android.app.Application
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.core.edit

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

internal class NativeCrashReporter(
    private val application: Application,
    private val dataSource: SettingsStore,
    private val config: EventFactory,
) : OptionalMarker {

    /**
     * collectCrashes treats each entry as an exit timestamp in whole seconds, written as a decimal
     * string.
     */
    internal val reportedKey = stringSetPreferencesKey("reported_native_crashes")
    private val tag = Category("NATIVE-REPORTER")

    suspend fun collectCrashes(): List<ErrorReport2> {
        // getHistoricalProcessExitReasons exists only from API 30, so older versions return an
        // empty list without reading storage.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            XMediatorLogger.debug(tag) { unsupportedMessage() }
            return emptyList()
        }

        val reasons = readExitReasons()
        val reported = loadReportedIds()

        val newCrashes = reasons
            .filterNot { reported.contains((it.timestamp / 1000).toString()) }
            .map {
                // The cast throws ClassCastException if the id provider returns anything other
                // than a String.
                val event = config.idProvider.invoke() as String
                // ErrorReport2 (Java) takes id, type, timestamp, component, message, threads,
                // stack trace, toggles, A/B tests, fallback strategy and thread.
                ErrorReport2(event, "crash", it.timestamp / 1000, "native", it.description, 0, null, emptySet<String>(), null, null, null)
            }

        XMediatorLogger.debug(tag) { returningMessage(newCrashes) }

        return newCrashes
    }

    @RequiresApi(Build.VERSION_CODES.R)
    private fun readExitReasons(): List<ApplicationExitInfo> {
        val activityManager = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        return try {
            // Passing 0 for pid and maxNum requests every recorded exit of any process in this
            // package, and the filter then keeps only native crash reasons.
            activityManager.getHistoricalProcessExitReasons(application.packageName, 0, 0)
                .filter { it.reason == ApplicationExitInfo.REASON_CRASH_NATIVE }
        } catch (ex: SecurityException) {
            XMediatorLogger.warning(tag) { securityErrorMessage(ex) }
            emptyList()
        } catch (ex: Exception) {
            XMediatorLogger.warning(tag) { unexpectedErrorMessage(ex) }
            emptyList()
        }
    }

    private suspend fun loadReportedIds(): Set<String> {
        // Only the first emission of the data flow is read; a missing key or an empty flow gives
        // an empty set, so every native crash counts as new.
        val result = dataSource.data.map { it[reportedKey] }.firstOrNull()
        return result ?: emptySet()
    }

    suspend fun markReported(report: ErrorReport2) {
        XMediatorLogger.debug(tag) { markReportedMessage(report) }
        dataSource.edit(MarkReportedEdit(this, report))
    }

    private fun unsupportedMessage(): String =
        "Native crashes tracking not available for this Android version."

    private fun returningMessage(crashes: List<ErrorReport2>): String =
        "Returning ${crashes.size} native crashes"

    private fun securityErrorMessage(ex: SecurityException): String =
        "Unable to read historical process exit reasons: ${ex.message} / ${ex.localizedMessage}"

    private fun unexpectedErrorMessage(ex: Exception): String =
        ExceptionMessageFormatter.appendMessage(ex, StringBuilder("Unexpected error reading historical process exit reasons: "))

    private fun markReportedMessage(report: ErrorReport2) = "setReported: $report"
}
