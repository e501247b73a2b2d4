/*
 * Gson-filled settings for the remote logger, converted into a RemoteLoggerConfiguration on
 * demand. Server and categories are lateinit, so the conversion throws if the JSON did not set
 * them.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.config.CategoryLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.config.RemoteLoggerConfiguration
import com.google.gson.annotations.SerializedName

internal class RemoteLoggerConfigDto {

    @SerializedName("server")
    private lateinit var server: ServerConfigurationDto

    @SerializedName("pattern")
    private var pattern: String? = null

    @SerializedName("categories")
    private lateinit var categories: Map<String, String>

    @SerializedName("message_max_length")
    private var messageMaxLength: Int? = null

    fun toRemoteLoggerConfiguration(): RemoteLoggerConfiguration {
        val server = server.toServerConfiguration()
        // Each value must equal a Level entry name exactly, case included, and an entry with no
        // match is dropped rather than failing the conversion.
        val categories: Map<Category, Level> = this.categories
            .mapNotNull { (key, value) -> Level.entries.firstOrNull { it.name == value }?.let { Category(key) to it } }
            .toMap()
        return RemoteLoggerConfiguration(
            server = server,
            pattern = pattern,
            categories = CategoryLoggerConfiguration(categories),
            messageMaxLength = messageMaxLength
        )
    }
}
