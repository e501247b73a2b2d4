/*
 * Writes info lines under the tag AnalyticsLogger, prefixed by screen or event plus the package
 * name. Tag and event are joined with no separator, so Home and _RESUME give Home_RESUME.
 */
package com.brinetia.hex

import android.content.Context
import android.util.Log

/**
 * Logs the screen and dialog events of the app's views (BaseBottomSheetDialog): the tag is the
 * screen's class name, the event its suffix (_RESUME, _DIALOG_SHOW ...).
 */
object AnalyticsLogger {
    fun logScreenEvent(context: Context, tag: String, event: String) {
        Log.i("AnalyticsLogger", "screen ${context.packageName} $tag$event")
    }

    fun logEvent(context: Context, tag: String, event: String) {
        Log.i("AnalyticsLogger", "event ${context.packageName} $tag$event")
    }
}
