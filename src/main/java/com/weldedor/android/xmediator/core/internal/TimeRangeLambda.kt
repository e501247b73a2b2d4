/*
 * Calls the owner's config fetchWithTimeout with the stored start and end values and returns its
 * Configuration.
 */
package com.weldedor.android.xmediator.core.internal

internal class TimeRangeLambda(
    private val owner: ConfigFetchController,
    private val start: Long,
    private val end: Long
) {
    suspend operator fun invoke(): Configuration {
        return owner.config.fetchWithTimeout(start, end)
    }
}
