/*
 * Turns each non-null entry of a LoggersConfiguration into an output, local first, then remote.
 * Missing entries are skipped, so a disabled configuration yields an empty list.
 */
package com.drabenex.xmediator.core.utils.logging.service

import com.drabenex.xmediator.core.utils.logging.Logger
import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration
import com.drabenex.xmediator.core.utils.logging.loggers.LocalLogger
import com.drabenex.xmediator.core.utils.logging.loggers.RemoteLogger
import okhttp3.OkHttpClient

/** Builds the loggers that a [LoggersConfiguration] asks for. */
class LoggersFactory(
    private val client: OkHttpClient = OkHttpClient(),
) {
    /**
     * Each output gets its own LogsFormatterService, while every RemoteLogger from this factory
     * shares its OkHttpClient across create calls.
     */
    internal fun create(appKey: String, sessionId: String, configuration: LoggersConfiguration): List<Logger> =
        listOfNotNull(
            configuration.local?.let { LocalLogger(it, LogsFormatterService(appKey, sessionId)) },
            configuration.remote?.let {
                RemoteLogger(configuration = it, logsFormatterService = LogsFormatterService(appKey, sessionId), client = client)
            },
        )
}
