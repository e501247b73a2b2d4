/*
 * Fills a line pattern with the message and its metadata. init prepares the UTC date format, and
 * format writes raw milliseconds when init has not run.
 */
package com.drabenex.xmediator.core.utils.logging.service

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Builds a log line from a pattern. The placeholders {timestamp}, {level}, {category}, {message},
 * {app_key} and {session_id} are replaced; a null pattern gives the message alone.
 */
internal class LogsFormatterService(
    private val appKey: String,
    private val sessionId: String,
) {
    /**
     * Null until init runs.
     */
    private var dateFormat: SimpleDateFormat? = null

    suspend fun init() {
        // Includes milliseconds and a literal Z suffix, and is rendered in UTC whatever the device
        // time zone.
        dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
    }

    fun format(pattern: String?, timestamp: Long?, level: Level, category: Category, message: String): String {
        if (pattern == null) return message
        // A null timestamp leaves {timestamp} empty, and before init 1234 ms is written as "1234".
        // The shared format is locked on each call because SimpleDateFormat is not thread-safe.
        val time = timestamp?.let { millis ->
            dateFormat?.let { synchronized(it) { it.format(Date(millis)) } } ?: millis.toString()
        }.orEmpty()
        // {message} is replaced last, so text in the message that looks like a placeholder, such
        // as "{level}", is kept as written.
        return pattern
            .replace("{timestamp}", time)
            .replace("{level}", level.name)
            .replace("{category}", category.value)
            .replace("{app_key}", appKey)
            .replace("{session_id}", sessionId)
            .replace("{message}", message)
    }
}
