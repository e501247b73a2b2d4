package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain

import com.weldedor.android.xmediator.core.internal.AdFormat2
import com.weldedor.android.xmediator.core.internal.AdRepoFormatMetricsSnapshot

// config info
internal data class ConfigInfo(
    val type: AdFormat2,
    val minCache: Int,
    val maxCache: Int,
    val parallelism: Int,
    val retry: RetryInfo,
    val iafRules: List<IAFRuleInfo>?,
    val placements: List<PlacementInfo>,
    val cacheCount: Int,
    val cachedItems: List<CachedItemInfo>,
    val metrics: AdRepoFormatMetricsSnapshot? = null,
)
