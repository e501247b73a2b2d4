package com.weldedor.android.xmediator.core.internal

/**
 * Ad repository metrics of every ad format, with the uptimes they were measured over.
 */
@Suppress("RemoveRedundantQualifierName")
internal data class AdRepoMetricsSnapshot(
    val activeUptimeMillis: Long,
    val totalUptimeMillis: Long,
    val metrics: kotlin.collections.Map<AdFormat2, AdRepoFormatMetricsSnapshot>,
)
