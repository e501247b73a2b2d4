package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.config.CategoryLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.config.LocalLoggerConfiguration
import com.google.gson.annotations.SerializedName

/**
 * Logging configuration as deserialized by Gson, mapped to a [LocalLoggerConfiguration].
 */
internal class LoggerConfigDto(
    @SerializedName("pattern") private val pattern: String?,
    @SerializedName("categories") private val categories: Map<String, String>, // key is the raw value of the Category class, value is the Level enum
    @SerializedName("message_max_length") private val messageMaxLength: Int?,
) {
    /**
     * An unknown level name drops that category instead of failing. The match is exact and
     * case-sensitive against the enum name, so "debug" won't match a DEBUG entry.
     */
    fun asLocalLoggerConfiguration() = LocalLoggerConfiguration(
        pattern = pattern,
        categories = CategoryLoggerConfiguration(
            categories.mapNotNull { (category, levelString) ->
                Level.entries.find { level ->
                    level.name == levelString
                }?.let {
                    // A duplicate category key after wrapping keeps the last entry seen, because
                    // toMap overwrites.
                    Category(category) to it
                }
            }.toMap()
        ),
        messageMaxLength = messageMaxLength
    )
}
