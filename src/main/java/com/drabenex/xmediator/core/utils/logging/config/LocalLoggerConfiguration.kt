/*
 * Settings for the logcat output: line pattern, per-category levels and an optional length limit.
 */
package com.drabenex.xmediator.core.utils.logging.config

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

/** Configuration of the logcat logger. */
data class LocalLoggerConfiguration(
    val pattern: String?,
    val categories: CategoryLoggerConfiguration,
    val messageMaxLength: Int?,
) {
    /**
     * A second name for messageMaxLength; both are null when the configuration gives no limit.
     */
    val maxMessageLength: Int? get() = messageMaxLength

    /**
     * Delegates to the category map, so an unlisted category writes nothing to this output.
     */
    fun allows(category: Category, level: Level): Boolean = categories.allows(category, level)
}
