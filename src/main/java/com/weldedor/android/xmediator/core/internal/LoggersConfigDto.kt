/*
 * Turns the parsed loggers section into a LoggersConfiguration.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration
import com.google.gson.annotations.SerializedName

/** Gson-mapped `loggers` section of the init and settings responses; an absent logger is off. */
internal class LoggersConfigDto(
    @SerializedName("local") private val local: LoggerConfigDto?,
    @SerializedName("remote") private val remote: RemoteLoggerConfigDto?,
) {
    /**
     * Each part is converted on its own; a null part stays null, so a section with only remote
     * gives local = null.
     */
    fun toLoggersConfiguration() = LoggersConfiguration(
        local = local?.asLocalLoggerConfiguration(),
        remote = remote?.toRemoteLoggerConfiguration(),
    )
}
