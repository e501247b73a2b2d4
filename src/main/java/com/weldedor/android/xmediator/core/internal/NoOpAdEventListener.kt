/*
 * Implements AdLoader3 with members that do nothing: the loads and start return Unit, and the
 * three fetch methods return null.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

internal class NoOpAdEventListener : AdLoader3 {

    override suspend fun load(
        configuration: SegmentationSessionConfiguration,
    ) = Unit

    override fun start() {
        // No-op
    }

    override suspend fun loadWithFloat(
        adType: AdType,
        minScore: Float,
    ): Unit = Unit

    override suspend fun loadWithLong(
        adType: AdType,
        duration: Long,
    ): Unit = Unit

    /**
     * No timeout or retry happens; both values are ignored and the call returns at once.
     */
    override suspend fun fetchWithTimeout(
        timeoutMillis: Long,
        retryMillis: Long,
    ): Unit? = null

    override suspend fun fetchConfig(): Unit? = null

    override suspend fun fetchByKey(key: String): Unit? = null
}
