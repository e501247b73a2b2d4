package com.weldedor.android.xmediator.core.internal

/**
 * toString prints adType first and leaves out the timing field name, but capping and timing still
 * appear through their own toString.
 */
internal data class AdTypeConfiguration(
    val eagerPlacements: List<String>,
    val lazyPlacements: List<String>,
    val bidding: CacheRange,
    val capping: CappingConfig,
    val timing: Concurrency,
    val adType: AdFormat2,
    val greedy: Boolean,
    val placementFlags: Map<String, PlacementConfigurationMetrics> = emptyMap(),
) {
    /** The single-load and fill-on-close flags of [id]; a placement the config gives none is single, not fill-on-close. */
    fun flags(id: String) = placementFlags[id] ?: PlacementConfigurationMetrics(id, true, false)

    override fun toString(): String {
        return "ad_type=$adType, eagerPlacements=$eagerPlacements, lazyPlacements=$lazyPlacements, $bidding, " +
                "greedy=$greedy, " +
                "$capping, " +
                "$timing)"
    }
}
