package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/**
 * Field names map to short JSON keys such as "ban" or "itt"; every field is nullable, so any key
 * may be missing from the payload.
 */
internal data class AdRepositoryConfigDTO(
    @SerializedName("ban") val banner: AdRepoConfigurationDto?,
    @SerializedName("ban_m") val bannerMrec: AdRepoConfigurationDto?,
    @SerializedName("ban_a") val bannerAdaptive: AdRepoConfigurationDto?,
    @SerializedName("itt") val interstitial: AdRepoConfigurationDto?,
    @SerializedName("apo") val appOpen: AdRepoConfigurationDto?,
    @SerializedName("rew") val rewarded: AdRepoConfigurationDto?,
    @SerializedName("nat_c") val nativeCompact: AdRepoConfigurationDto?,
    @SerializedName("nat_s") val nativeStandard: AdRepoConfigurationDto?,
    @SerializedName("parallelism") val parallelism: Int?,
    @SerializedName("cre") val cacheReportConfig: CacheReportConfigDto?,
    @SerializedName("config") val config: RulesConfig?
) {

    /**
     * Types are added in a fixed order: banner (phone, tablet), app open, MREC, adaptive,
     * interstitial, rewarded, native compact, native standard. Absent formats are left out, so an
     * empty payload yields an empty list.
     */
    fun toAdRepositoryConfig(): AdRepositoryConfig {
        val types = mutableListOf<AdTypeConfiguration>()

        // One banner config serves both phone and tablet banners, as in the sbic section.
        banner?.let {
            types.add(it.toAdTypeConfig(AdFormat2.banPhone))
            types.add(it.toAdTypeConfig(AdFormat2.banTablet))
        }
        appOpen?.let { types.add(it.toAdTypeConfig(AdFormat2.apo)) }
        bannerMrec?.let { types.add(it.toAdTypeConfig(AdFormat2.banMrec)) }
        bannerAdaptive?.let { types.add(it.toAdTypeConfig(AdFormat2.banAdaptive)) }
        interstitial?.let { types.add(it.toAdTypeConfig(AdFormat2.itt)) }
        rewarded?.let { types.add(it.toAdTypeConfig(AdFormat2.rew)) }
        nativeCompact?.let { types.add(it.toAdTypeConfig(AdFormat2.nativeCompact)) }
        nativeStandard?.let { types.add(it.toAdTypeConfig(AdFormat2.nativeStandard)) }

        return AdRepositoryConfig(
            adTypeConfigs = types,
            parallelism = parallelism,
            cacheReportConfig = cacheReportConfig?.toDomain(),
            config = config?.toRules()
        )
    }
}
