package com.weldedor.android.xmediator.core.internal

/** In-app-fallback load counters of an ad format: attempts, fills, no-fills and failures. */
internal data class IafState(
    val attempts: Long,
    val fills: Long,
    val noFills: Long,
    val failures: Long,
)
