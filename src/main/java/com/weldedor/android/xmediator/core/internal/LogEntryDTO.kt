/*
 * Serializable log record with a timestamp, level, category, message, session id and nullable user
 * id.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.serialization.Serializable

@Serializable
internal data class LogEntryDTO(
    val timestamp: Long,
    val level: String,
    val category: String,
    val sessionId: String,
    val userId: String?,
    val message: String,
)
