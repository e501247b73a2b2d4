package com.weldedor.android.xmediator.core.internal

/**
 * The Format key is nullable, so a null key is a valid entry in metrics.
 */
@Suppress("RemoveRedundantQualifierName")
internal data class AdRepoMetricsSnapshot(
    val activeUptimeMillis: Long,
    val totalUptimeMillis: Long,
    val metrics: kotlin.collections.Map<Format?, AdRepoMetricsSnapshotByFormat>,
)
