/*
 * Routes every SDK log call to the current outputs. Until startWith or startWithInitFailed runs,
 * messages go to the cache with their lambdas unevaluated. startWith initialises the new outputs
 * before publishing them and cancels any previous ones. startWithInitFailed publishes an empty
 * list, so every later message is dropped.
 */
package com.drabenex.xmediator.core.utils.logging

import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration
import com.drabenex.xmediator.core.utils.logging.loggers.CacheLogger
import com.drabenex.xmediator.core.utils.logging.service.LoggersFactory
import kotlinx.coroutines.runBlocking

/**
 * The SDK's logger. Until the backend's logger configuration arrives through [startWith], messages
 * are kept in a small cache; [startWith] builds the configured loggers and replays the cache to
 * them. Java calls the level functions through the names given by @JvmName.
 */
object XMediatorLogger {

    /**
     * Replacing it before startWith changes which outputs are built.
     */
    internal var loggersFactory = LoggersFactory()
    private val cacheLogger = CacheLogger()

    /**
     * Null means not started, so messages are cached; an empty list means started with no outputs,
     * so messages are dropped without building their text.
     */
    @Volatile
    private var loggers: List<Logger>? = null

    fun startWith(appKey: String, sessionId: String, configuration: LoggersConfiguration) {
        val started = loggersFactory.create(appKey, sessionId, configuration)
        // runBlocking holds the calling thread until every output's init returns, and only then
        // are the outputs published.
        runBlocking { started.forEach { it.init() } }
        replaceLoggers(started)
        // Each cached lambda runs now, at replay, but keeps the cached entry's timestamp, and the
        // message goes to every new output in list order.
        cacheLogger.clear().forEach { cached ->
            started.forEach { it.log(cached.timestamp, cached.category, cached.level, cached.message()) }
        }
    }

    /** Without a configuration nothing is written, and the cached messages are dropped. */
    fun startWithInitFailed() {
        replaceLoggers(emptyList())
        cacheLogger.clear()
    }

    private fun replaceLoggers(newLoggers: List<Logger>) {
        val previous = loggers
        loggers = newLoggers
        // The old outputs are cancelled after the new list is published; on the first start there
        // are none.
        previous?.forEach { it.cancel() }
    }

    @JvmName("debug_brL6HTI")
    fun debug(tag: Category = Category.default, message: () -> String) = log(tag, Level.DEBUG, message)

    @JvmName("info_brL6HTI")
    fun info(tag: Category = Category.default, message: () -> String) = log(tag, Level.INFO, message)

    @JvmName("warning_brL6HTI")
    fun warning(tag: Category = Category.default, message: () -> String) = log(tag, Level.WARN, message)

    @JvmName("error_brL6HTI")
    fun error(tag: Category = Category.default, message: () -> String) = log(tag, Level.ERROR, message)

    private fun log(category: Category, level: Level, message: () -> String) {
        val current = loggers
        if (current == null) {
            cacheLogger.log(category, level, message)
            return
        }
        if (current.isEmpty()) return
        // The lambda runs once per message, however many outputs there are, and a lambda that
        // throws is logged as an error text instead of failing the caller.
        val text = try {
            message()
        } catch (e: Exception) {
            "Could not build log message: ${e.message}"
        }
        // One timestamp is taken per message, so all outputs record the same time.
        val now = System.currentTimeMillis()
        current.forEach { it.log(now, category, level, text) }
    }
}
