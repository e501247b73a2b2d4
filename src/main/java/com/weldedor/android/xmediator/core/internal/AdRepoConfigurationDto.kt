package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/**
 * Gson fills this from short JSON keys such as "mn" and "mx". The SerializedName values must match
 * the payload even if a property is renamed. The init response's "ar" section holds one per format.
 */
internal data class AdRepoConfigurationDto(
    @SerializedName("mn") private val minCacheSize: Int,
    @SerializedName("mx") private val maxCacheSize: Int,
    @SerializedName("p") private val parallelism: Int,
    @SerializedName("g") private val greedy: Boolean,
    @SerializedName("r") private val retry: AdRepoRetryConfigurationDto,
    @SerializedName("pl_e") private val placements: List<AdRepoPlacementConfigurationDto>,
    @SerializedName("pl_l") private val lazyPlacements: List<AdRepoPlacementConfigurationDto>,
    @SerializedName("iaf") private val iaf: AdRepoIafConfigurationDto?
) {
    /** The format's repository settings; each placement's flags are kept by its id. */
    fun toAdTypeConfig(adType: AdFormat2) = AdTypeConfiguration(
        eagerPlacements = placements.map { it.id },
        lazyPlacements = lazyPlacements.map { it.id },
        bidding = CacheRange(minCacheSize, maxCacheSize),
        capping = CappingConfig(retry.initialDelayMillis, retry.limit, retry.base),
        timing = Concurrency(parallelism),
        adType = adType,
        greedy = greedy,
        placementFlags = (lazyPlacements + placements).associate { it.id to PlacementConfigurationMetrics(it.id, it.singleLoad, it.fillOnClose) },
    )
}
