/*
 * Wraps one suspending fetchFromUrl call on the config repository and returns its result.
 */
package com.weldedor.android.xmediator.core.internal

private class SuspendCallContinuation(private val configRepository: ConfigRepository) {
    suspend fun invoke(): Any? {
        return configRepository.fetchFromUrl(null)
    }
}
