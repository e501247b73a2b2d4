/*
 * Filters, formats and forwards log messages to a PapertrailLogger. log checks the configuration,
 * then, on a background coroutine, truncates the message, formats it with the configured pattern
 * and hands it to the Papertrail logger. When the configuration has no valid URL, that logger is
 * null and formatted messages are dropped. Errors inside these coroutines are swallowed by a
 * shared handler.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Logger
import com.drabenex.xmediator.core.utils.logging.config.RemoteLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.service.LogsFormatterService
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

internal class RemoteLogger(
    private val configuration: RemoteLoggerConfiguration,
    private val logsFormatterService: LogsFormatterService,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    client: OkHttpClient,
    private val papertrailLogger: PapertrailLogger? = buildHttpLogger(
        configuration = configuration,
        client = client
    )
) : Logger {

    private val exceptionHandler = CoroutineExceptionHandler { _, _ ->
        // Logging errors are ignored
    }

    override suspend fun init() {
        // init returns as soon as formatter setup is launched, not when it completes.
        scope.launch(exceptionHandler) {
            logsFormatterService.init()
        }
    }

    override fun log(timestamp: Long?, category: Category, level: Level, message: String) {

        if (configuration.allows(category, level)) {
            scope.launch(exceptionHandler) {
                val formattedMessage = logsFormatterService.format(
                    configuration.pattern,
                    timestamp,
                    level,
                    category,
                    message.take(configuration.maxMessageLength ?: message.length)
                )
                papertrailLogger?.log(formattedMessage)
            }
        }
    }

    override fun cancel() {
    }

}

/**
 * Returns null when isValidUrl is false, which turns every RemoteLogger send into a no-op.
 */
private fun buildHttpLogger(
    configuration: RemoteLoggerConfiguration,
    client: OkHttpClient
) = if (configuration.isValidUrl) {
    PapertrailLogger(
        host = configuration.server.endpoint,
        token = configuration.server.token,
        okHttpClient = client
    )
} else {
    null
}
