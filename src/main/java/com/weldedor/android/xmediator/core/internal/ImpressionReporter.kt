package com.weldedor.android.xmediator.core.internal

/**
 * The user context the backend hands back with its answers and the SDK sends with its next
 * requests (the `context` of init, settings, waterfall and purchase calls); UserContextResolver
 * keeps it.
 */
internal interface ImpressionReporter {
    /** The stored user context to send, or null when there is none. */
    fun loadStoredContext(): UserContext?

    /** Merges the user context an answer carried into the stored one; null leaves it as it is. */
    suspend fun resolveIncoming(incoming: UserContext?)
}
