/*
 * Filters messages per category by the level mapped to that category.
 */
package com.drabenex.xmediator.core.utils.logging.config

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

/** The level configured for each category; a category that is not listed logs nothing. */
data class CategoryLoggerConfiguration(
    val levels: Map<Category, Level>,
) {
    /**
     * With BANNER mapped to WARN, ERROR passes and INFO does not; an unmapped category gives
     * false.
     */
    fun allows(category: Category, level: Level): Boolean = levels[category]?.allows(level) ?: false
}
