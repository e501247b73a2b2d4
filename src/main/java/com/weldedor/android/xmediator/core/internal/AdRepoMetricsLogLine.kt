package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * Holds one log entry with its category and level kept apart from the text.
 */
internal data class AdRepoMetricsLogLine(
    @get:JvmName("getCategory") val category: Category,
    val level: LogLevel,
    val message: String,
)

/** The level of a metrics log line; LogSink2 routes it by ordinal (DEBUG first, then INFO). */
internal enum class LogLevel { DEBUG, INFO }
