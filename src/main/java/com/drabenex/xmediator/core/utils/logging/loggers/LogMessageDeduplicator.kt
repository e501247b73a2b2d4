package com.drabenex.xmediator.core.utils.logging.loggers

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * Improves logging efficiency by reducing repetition in log messages.
 * Instead of logging identical messages repeatedly, this class tracks consecutive duplicates
 * and provides information for appropriate logging strategies.
 */
internal class LogMessageDeduplicator {

    private var lastMessage: MessageData? = null
    private var duplicateCount: Int = 0

    /**
     * Checks if a message is a duplicate and determines the appropriate logging status.
     *
     * @param category The category of the message
     * @param message The content of the message
     * @return The status indicating how the message should be logged
     */
    fun getStatus(category: Category, message: String): LogMessageStatus {
        val currentMessage = MessageData(category, message)

        return when {
            // Equality compares both category and message text, so the same text in another
            // category counts as new.
            lastMessage == currentMessage -> {
                duplicateCount++
                LogMessageStatus.Duplicate
            }
            else -> {
                val previousMessage = lastMessage
                val count = duplicateCount
                // The count is reset before returning, so a summary is reported once per run of
                // duplicates.
                duplicateCount = 0
                lastMessage = currentMessage

                // Count is zero after a single occurrence; for example A, A, A, B yields Unique,
                // Duplicate, Duplicate, then AfterDuplicates with count 2 for A.
                if (count > 0 && previousMessage != null) {
                    LogMessageStatus.AfterDuplicates(
                        duplicateCount = count,
                        previousMessage = previousMessage
                    )
                } else {
                    LogMessageStatus.Unique
                }
            }
        }
    }

    /**
     * Checks if a message should be suppressed as it's a duplicate.
     *
     * @param category The category of the message
     * @param message The content of the message
     * @return True if the message is a duplicate and should be suppressed, false otherwise
     */
    fun isDuplicate(category: Category, message: String): Boolean {
        val currentMessage = MessageData(category, message)
        // Shares lastMessage with getStatus but never touches duplicateCount, so mixing the two
        // calls skews the reported counts.
        return when (currentMessage) {
            lastMessage -> true
            else -> {
                lastMessage = currentMessage
                false
            }
        }
    }

    /**
     * Resets the internal state of the deduplicator.
     */
    fun reset() {
        lastMessage = null
        duplicateCount = 0
    }

    /**
     * Data class for comparing log messages
     */
    data class MessageData(
        val category: Category,
        val message: String
    )
}
