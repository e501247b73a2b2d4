/*
 * Declares suspending ways to get an ad configuration: as a Result, by publisher key, or as a
 * nullable value bounded by two time limits.
 */
package com.weldedor.android.xmediator.core.internal

interface ConfigSource {
    suspend fun fetchConfig(): Result<AdConfigurationDto>
    suspend fun fetchWithTimeout(timeoutMs: Long, totalWaitMs: Long): AdConfigurationDto?
    suspend fun fetchByKey(publisherKey: String): Result<AdConfigurationDto>
}
