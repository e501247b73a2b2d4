package com.weldedor.android.xmediator.core.internal

/** The instances an ad format's cache holds when the metrics snapshot is taken. */
internal data class CacheMetrics(val instances: List<InstanceMetrics>)
