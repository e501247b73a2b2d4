package com.weldedor.android.xmediator.core.internal

internal data class AdRepositoryConfig(
    val adTypeConfigs: List<AdTypeConfiguration>,
    val parallelism: Int?,
    val cacheReportConfig: CacheReportConfig?,
    val config: DetectionRules?
) {
    /**
     * Matching compares toString() values rather than the types themselves.
     */
    fun findAdType(adType: AdFormat2): AdTypeConfiguration {
        // With no match, a fixed default is returned, so this never yields null; it carries no
        // placements.
        return adTypeConfigs.firstOrNull { it.adType.toString() == adType.toString() }
            ?: AdTypeConfiguration(
                eagerPlacements = listOf(),
                lazyPlacements = listOf(),
                bidding = CacheRange(2, 4),
                capping = CappingConfig(3000, 4, 2),
                timing = Concurrency(2),
                adType = adType,
                greedy = false,
            )
    }

}
