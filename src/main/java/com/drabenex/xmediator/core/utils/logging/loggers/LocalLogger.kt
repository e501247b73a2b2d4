/*
 * Writes log entries to Android's Log output. log first filters by the configuration's category
 * and level. It then truncates, formats and writes the entry on a background coroutine, using the
 * Log call that matches the level. init starts the formatter's setup on the same scope without
 * waiting for it, so early entries may be formatted before that setup completes.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import android.util.Log
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Logger
import com.drabenex.xmediator.core.utils.logging.config.LocalLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.service.LogsFormatterService
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class LocalLogger(
    private val config: LocalLoggerConfiguration,
    private val formatterService: LogsFormatterService,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) : Logger {

    /**
     * Silently swallows any exception from a launched coroutine, so a failing format or write is
     * dropped; the SupervisorJob keeps the scope usable afterwards.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, _ -> }

    override suspend fun init() {
        scope.launch(exceptionHandler) {
            formatterService.init()
        }
    }

    override fun log(timestamp: Long?, category: Category, level: Level, message: String) {
        if (!config.allows(category, level)) {
            return
        }
        scope.launch(exceptionHandler) {
            // Example: with maxMessageLength 5, "abcdefgh" becomes "abcde"; a null limit keeps the
            // whole message.
            val limitedMessage =
                config.maxMessageLength?.let { message.take(it) } ?: message

            val logMessage = formatterService.format(
                pattern = config.pattern,
                timestamp = timestamp,
                level = level,
                category = category,
                message = limitedMessage,
            )
            logLocal(level, category, logMessage)
        }
    }

    private fun logLocal(level: Level, category: Category, logMessage: String) = when (level) {
        Level.NONE -> Unit
        Level.ERROR -> Log.e("[XMed:$category]", logMessage)
        Level.WARN -> Log.w("[XMed:$category]", logMessage)
        Level.INFO -> Log.i("[XMed:$category]", logMessage)
        Level.DEBUG -> Log.d("[XMed:$category]", logMessage)
    }

    override fun cancel() {
        // do nothing
    }
}
