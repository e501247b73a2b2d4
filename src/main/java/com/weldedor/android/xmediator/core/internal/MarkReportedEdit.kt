/*
 * Records one native crash report as reported in the preferences.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Adds [report]'s timestamp in whole seconds, as a string, to the native crashes already reported,
 * so that [NativeCrashReporter.collectCrashes] leaves it out from then on.
 */
internal class MarkReportedEdit(
    private val reporter: NativeCrashReporter,
    private val report: ErrorReport2,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // A missing entry counts as empty, so the first report stores just its timestamp string;
        // later ones are added to what is already there.
        preferences[reporter.reportedKey] = preferences[reporter.reportedKey].orEmpty() + report.timestamp.toString()
    }
}
