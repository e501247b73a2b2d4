package com.weldedor.android.xmediator.core.internal

/**
 * A null set places no restriction on that dimension.
 */
internal data class MetricMatcher(
    val adTypes: Set<String>?,
    val adSpaces: Set<String>?,
    val skus: Set<String>?
)
