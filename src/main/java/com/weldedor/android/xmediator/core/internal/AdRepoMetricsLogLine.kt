package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * Holds one log entry with its category and level kept apart from the text.
 */
internal data class AdRepoMetricsLogLine(
    val category: Category,
    val level: LogLevel,
    val message: String,
)
