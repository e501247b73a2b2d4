/*
 * Maps the Gson-parsed instance caching configuration, with short JSON keys, into the domain
 * InstanceCachingConfig. Every ad format entry is optional. toCacheConfig converts the report
 * config and builds a map from AdFormat2 to a per-format config, adding only the formats present
 * in the payload.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class InstanceCachingConfigDTO(
    @SerializedName("cre") private val cacheReportConfig: CacheReportConfigDto?,
    @SerializedName("ban") private val banner: InstanceCachingServiceConfigDto?,
    @SerializedName("ban_m") private val bannerMrec: InstanceCachingServiceConfigDto?,
    @SerializedName("itt") private val interstitial: InstanceCachingServiceConfigDto?,
    @SerializedName("rew") private val rewarded: InstanceCachingServiceConfigDto?,
    @SerializedName("apo") private val appOpen: InstanceCachingServiceConfigDto?,
    @SerializedName("nat_c") private val nativeCompact: InstanceCachingServiceConfigDto?,
    @SerializedName("nat_s") private val nativeStandard: InstanceCachingServiceConfigDto?,
) {

    /**
     * A payload with no format entries gives an empty configurations map, and a missing "cre"
     * gives a null report config.
     */
    fun toCacheConfig(): InstanceCachingConfig = InstanceCachingConfig(
        cacheReportConfig = cacheReportConfig?.toDomain(),
        configurations = buildMap {
            banner?.let {
                // One banner entry feeds both phone and tablet banners; toConfig is called
                // separately for each key.
                put(AdFormat2.banPhone, it.toConfig())
                put(AdFormat2.banTablet, it.toConfig())
            }
            bannerMrec?.let { put(AdFormat2.banMrec, it.toConfig()) }
            interstitial?.let { put(AdFormat2.itt, it.toConfig()) }
            rewarded?.let { put(AdFormat2.rew, it.toConfig()) }
            appOpen?.let { put(AdFormat2.apo, it.toConfig()) }
            nativeStandard?.let { put(AdFormat2.nativeStandard, it.toConfig()) }
            nativeCompact?.let { put(AdFormat2.nativeCompact, it.toConfig()) }
        }
    )
}
