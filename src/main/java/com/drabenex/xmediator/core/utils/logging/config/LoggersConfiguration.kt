/*
 * Decides which outputs LoggersFactory builds.
 */
package com.drabenex.xmediator.core.utils.logging.config

/** The loggers the backend asks for; a null entry turns that logger off. */
data class LoggersConfiguration(
    val local: LocalLoggerConfiguration?,
    val remote: RemoteLoggerConfiguration?,
) {
    companion object {
        /**
         * Both entries are null, so LoggersFactory builds no outputs and XMediatorLogger drops
         * every later message.
         */
        val disabled = LoggersConfiguration(local = null, remote = null)
    }
}
