package com.weldedor.android.xmediator.core.internal

/**
 * The user context the backend hands back with its answers and the SDK sends with its next
 * requests (the `context` of settings, waterfall and purchase calls).
 */
internal interface ImpressionReporter {
    /** The stored user context to send, or null when there is none. */
    fun impressionData(): UserContext?

    /** Merges the user context an answer carried into the stored one; null leaves it as it is. */
    suspend fun report(userContext: UserContext?)
}
