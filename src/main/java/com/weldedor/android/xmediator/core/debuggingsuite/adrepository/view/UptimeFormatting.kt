/*
 * Turns a duration in milliseconds into short text, truncating to whole seconds and choosing hour,
 * minute and second parts, minute and second parts, or seconds only, by size.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view

import com.weldedor.android.xmediator.core.internal.StringBuilderHelper

internal fun formatUptime(millis: Long): String {
    val totalSeconds = millis / 1000
    return when {
        // For 3725000 ms: 3725 s gives hours 1, minutes 2, seconds 5, and the helper gets the
        // prefix "1h 2m ", 5 and 's'.
        totalSeconds >= 3600 -> {
            val hours = totalSeconds / 3600
            val minutes = (totalSeconds % 3600) / 60
            val seconds = totalSeconds % 60
            StringBuilderHelper.appendLongAndChar(
                StringBuilder().append(hours).append("h ").append(minutes).append("m "),
                seconds,
                's'
            )
        }

        totalSeconds >= 60 -> {
            val minutes = totalSeconds / 60
            val seconds = totalSeconds % 60
            StringBuilderHelper.appendLongAndChar(
                StringBuilder().append(minutes).append("m "),
                seconds,
                's'
            )
        }

        else -> "${totalSeconds}s"
    }
}
