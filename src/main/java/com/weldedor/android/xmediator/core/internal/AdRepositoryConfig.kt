package com.weldedor.android.xmediator.core.internal

internal data class AdRepositoryConfig(
    val adTypeConfigs: List<AdTypeConfiguration>,
    val parallelism: Int?,
    val cacheReportConfig: CacheReportConfig?,
    val config: AdRepositoryRule?
) {
    /**
     * Matching compares toString() values rather than the types themselves.
     */
    fun findAdType(adType: AdFormat2): AdTypeConfiguration {
        // With no match, a fixed default is returned, so this never yields null; it carries no
        // banner sizes or ad spaces.
        return adTypeConfigs.firstOrNull { it.adType.toString() == adType.toString() }
            ?: AdTypeConfiguration(
                adType = adType,
                bannerSizes = listOf(),
                adSpaces = listOf(),
                bidConfig = BiddingConfig(maxTries = 2, pauseMs = 4),
                caching = CappingConfig(capMs = 3000, cacheTtbMs = 4, maxAdSpaces = 2),
                concurrency = Concurrency(maxParallel = 2),
                priceFloorEnabled = false,
            )
    }

}
