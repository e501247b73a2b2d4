/*
 * The load variants differ only in their extra argument: a session configuration, a minimum score
 * or a duration. The fetch methods return Any?, so callers must cast their results.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * Loader contract with session-based and ad-type based load variants plus a start hook.
 */
internal interface AdLoader3 {
    suspend fun load(configuration: SegmentationSessionConfiguration)

    suspend fun loadWithFloat(adType: AdType, minScore: Float)

    suspend fun loadWithLong(adType: AdType, duration: Long)

    fun start()

    suspend fun fetchWithTimeout(timeoutMillis: Long, retryMillis: Long): Any?

    suspend fun fetchConfig(): Any?

    suspend fun fetchByKey(key: String): Any?
}
