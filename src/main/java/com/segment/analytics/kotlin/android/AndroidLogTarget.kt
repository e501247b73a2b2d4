/*
 * Sends logger messages to Android's Log under one fixed tag, choosing error, warning or debug
 * level from the message kind and writing the message text followed by its event. Any other kind
 * is dropped, and flush does nothing.
 */
package com.segment.analytics.kotlin.android

import android.util.Log
import com.segment.analytics.kotlin.core.platform.plugins.logger.LogFilterKind
import com.segment.analytics.kotlin.core.platform.plugins.logger.LogMessage
import com.segment.analytics.kotlin.core.platform.plugins.logger.LogTarget

class AndroidLogTarget : LogTarget {
    override fun parseLog(log: LogMessage) {
        val function = log.function
        val line = log.line
        // Location details are built but not added to the logged message.
        val details = if (function != null && line != null) {
            " - $function: $line"
        } else ""
        // Kotlin string concatenation writes a null event as the text null.
        val payload = ", event=" + log.event
        when (log.kind) {
            LogFilterKind.ERROR -> {
                Log.e("AndroidLog", "message=" + log.message + payload)
            }
            LogFilterKind.WARNING -> {
                Log.w("AndroidLog", "message=" + log.message + payload)
            }
            LogFilterKind.DEBUG -> {
                Log.d("AndroidLog", "message=" + log.message + payload)
            }
            else -> {
            }
        }
    }

    override fun flush() {
    }
}
