package com.drabenex.xmediator.core.utils.logging.loggers

/**
 * Represents the result of processing a log message through the deduplicator.
 * This sealed class allows for clear handling of different message scenarios.
 */
internal sealed class LogMessageStatus {
    /**
     * Indicates that the message is a duplicate of the last logged message
     */
    object Duplicate : LogMessageStatus()

    /**
     * Indicates that the message is unique and different from the last logged message
     */
    object Unique : LogMessageStatus()

    /**
     * Indicates that duplicate messages have been detected and should be summarized
     *
     * @property duplicateCount The number of consecutive duplicate messages
     * @property previousMessage The message that was previously logged
     */
    data class AfterDuplicates(
        val duplicateCount: Int,
        val previousMessage: LogMessageDeduplicator.MessageData
    ) : LogMessageStatus()
}
