// Stand-in for the log types of the Segment analytics core library (the version with them is not
// served): the members AndroidLogTarget uses. A log target receives each message and flushes.
package com.segment.analytics.kotlin.core.platform.plugins.logger

enum class LogFilterKind { ERROR, WARNING, DEBUG }

/** One log message: its kind and text, the event it concerns and where it was logged, if known. */
data class LogMessage(
    val kind: LogFilterKind,
    val message: String,
    val event: Any? = null,
    val function: String? = null,
    val line: Int? = null,
)

interface LogTarget {
    fun parseLog(log: LogMessage)

    fun flush()
}
