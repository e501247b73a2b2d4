/*
 * Pairs a waterfall response with a timestamp stored alongside it.
 */
package com.weldedor.android.xmediator.core.internal

internal data class WaterfallResponseDTOCacheable(
    val waterfall: WaterfallResponseDto,
    val timestamp: Long,
)
