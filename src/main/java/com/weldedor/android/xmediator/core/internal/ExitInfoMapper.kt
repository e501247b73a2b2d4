/*
 * Converts a platform exit record into the SDK's model by matching reason and importance constants
 * one by one. Timestamp, description and status are copied as they are. Unmatched values fall to
 * OTHER or UNKNOWN rather than failing, so platform values without a case here still map. The last
 * field of the result is always null.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.ActivityManager.RunningAppProcessInfo
import android.app.ApplicationExitInfo
import android.os.Build
import androidx.annotation.RequiresApi

/** Maps the platform's ApplicationExitInfo to [ApplicationExitInfo2]. */
internal object ExitInfoMapper {
    /**
     * JvmStatic lets Java call this as a static method. RequiresApi means callers must first check
     * that the device runs at least Android R.
     */
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.R)
    fun toExitInfo(info: ApplicationExitInfo): ApplicationExitInfo2 {
        // Matching by the platform constants keeps the mapping independent of their int values.
        // EMPTY is never produced here.
        val reason = when (info.reason) {
            ApplicationExitInfo.REASON_CRASH -> ApplicationExitReason.CRASH
            ApplicationExitInfo.REASON_CRASH_NATIVE -> ApplicationExitReason.CRASH_NATIVE
            ApplicationExitInfo.REASON_ANR -> ApplicationExitReason.ANR
            ApplicationExitInfo.REASON_LOW_MEMORY -> ApplicationExitReason.LOW_MEMORY
            ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE -> ApplicationExitReason.EXCESSIVE_RESOURCE_USAGE
            ApplicationExitInfo.REASON_USER_REQUESTED -> ApplicationExitReason.USER_REQUESTED
            ApplicationExitInfo.REASON_USER_STOPPED -> ApplicationExitReason.USER_STOPPED
            ApplicationExitInfo.REASON_DEPENDENCY_DIED -> ApplicationExitReason.DEPENDENCY_DIED
            ApplicationExitInfo.REASON_SIGNALED -> ApplicationExitReason.SIGNALED
            ApplicationExitInfo.REASON_PERMISSION_CHANGE -> ApplicationExitReason.PERMISSION_CHANGE
            ApplicationExitInfo.REASON_INITIALIZATION_FAILURE -> ApplicationExitReason.INITIALIZATION_FAILURE
            // REASON_UNKNOWN keeps its own value, apart from OTHER.
            ApplicationExitInfo.REASON_UNKNOWN -> ApplicationExitReason.UNKNOWN
            // REASON_EXIT_SELF, REASON_OTHER and the reasons of later Android versions.
            else -> ApplicationExitReason.OTHER
        }
        // Silences the deprecation warnings raised by constants within this when.
        @Suppress("DEPRECATION")
        val importance = when (info.importance) {
            // Matched by exact value, so any importance without its own case here becomes UNKNOWN.
            RunningAppProcessInfo.IMPORTANCE_FOREGROUND -> ProcessImportance.FOREGROUND
            RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE -> ProcessImportance.FOREGROUND_SERVICE
            RunningAppProcessInfo.IMPORTANCE_TOP_SLEEPING -> ProcessImportance.TOP_SLEEPING
            RunningAppProcessInfo.IMPORTANCE_VISIBLE -> ProcessImportance.VISIBLE
            RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE -> ProcessImportance.PERCEPTIBLE
            RunningAppProcessInfo.IMPORTANCE_CANT_SAVE_STATE -> ProcessImportance.CANT_SAVE_STATE
            RunningAppProcessInfo.IMPORTANCE_SERVICE -> ProcessImportance.SERVICE
            RunningAppProcessInfo.IMPORTANCE_CACHED -> ProcessImportance.CACHED
            RunningAppProcessInfo.IMPORTANCE_GONE -> ProcessImportance.GONE
            else -> ProcessImportance.UNKNOWN
        }
        // The trace stream (ANR and native crash dumps) is left unread: nothing reads the trace.
        return ApplicationExitInfo2(reason, info.timestamp, info.description, importance, info.status, null)
    }
}
