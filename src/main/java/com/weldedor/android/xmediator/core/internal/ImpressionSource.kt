package com.weldedor.android.xmediator.core.internal

/**
 * Impression metrics over the stored impressions that match every filter of [keys] (SessionId,
 * TimeRangeCriteria, AdTypes, AdSpaces).
 */
interface ImpressionSource {
    /** Summed viewing time, in milliseconds. */
    suspend fun upsertAll(keys: Set<Any>): Long

    /** Number of impressions. */
    suspend fun removeStale(keys: Set<Any>): Int

    /** Summed eCPM. */
    suspend fun loadByIds(keys: Set<Any>): Double

    /** Average eCPM. */
    suspend fun countByIds(keys: Set<Any>): Double

    /** Average viewing time, in milliseconds. */
    suspend fun deleteByIds(keys: Set<Any>): Double
}
