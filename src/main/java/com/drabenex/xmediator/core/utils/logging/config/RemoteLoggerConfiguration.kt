/*
 * Settings for the remote output: endpoint, pattern, per-category levels and length limit.
 */
package com.drabenex.xmediator.core.utils.logging.config

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** Configuration of the logger that posts batches of formatted lines to [server]. */
data class RemoteLoggerConfiguration(
    val server: ServerConfiguration,
    val pattern: String?,
    val categories: CategoryLoggerConfiguration,
    val messageMaxLength: Int?,
) {
    val maxMessageLength: Int? get() = messageMaxLength

    /**
     * Parsed with OkHttp, so it is false for an endpoint without an http or https scheme, such as
     * a bare host name.
     */
    val isValidUrl: Boolean get() = server.endpoint.toHttpUrlOrNull() != null

    fun allows(category: Category, level: Level): Boolean = categories.allows(category, level)
}
