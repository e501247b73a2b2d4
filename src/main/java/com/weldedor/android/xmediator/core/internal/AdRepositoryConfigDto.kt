package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/**
 * Field names map to short JSON keys such as "ban" or "itt"; every field is nullable, so any key
 * may be missing from the payload.
 */
internal data class AdRepositoryConfigDTO(
    @SerializedName("ban") val banner: FormatConfig?,
    @SerializedName("ban_m") val bannerMrec: FormatConfig?,
    @SerializedName("ban_a") val bannerAdaptive: FormatConfig?,
    @SerializedName("itt") val interstitial: FormatConfig?,
    @SerializedName("apo") val appOpen: FormatConfig?,
    @SerializedName("rew") val rewarded: FormatConfig?,
    @SerializedName("nat_c") val nativeCompact: FormatConfig?,
    @SerializedName("nat_s") val nativeStandard: FormatConfig?,
    @SerializedName("parallelism") val parallelism: Int?,
    @SerializedName("cre") val cacheReportConfig: CacheReportConfigDto?,
    @SerializedName("config") val config: ConfigDto?
) {

    /**
     * Types are added in a fixed order: banner, app open, MREC, adaptive, interstitial, rewarded,
     * native compact, native standard. Absent formats are left out, so an empty payload yields an
     * empty list.
     */
    fun toAdRepositoryConfig(): AdRepositoryConfig {
        val types = mutableListOf<AdTypeConfig>()

        banner?.let { types.add(it.toAdTypeConfig(AdFormat.ban)) }
        appOpen?.let { types.add(it.toAdTypeConfig(AdFormat.apo)) }
        bannerMrec?.let { types.add(it.toAdTypeConfig(AdFormat.banMrec)) }
        bannerAdaptive?.let { types.add(it.toAdTypeConfig(AdFormat.banAdaptive)) }
        interstitial?.let { types.add(it.toAdTypeConfig(AdFormat.itt)) }
        rewarded?.let { types.add(it.toAdTypeConfig(AdFormat.rew)) }
        nativeCompact?.let { types.add(it.toAdTypeConfig(AdFormat.nativeCompact)) }
        nativeStandard?.let { types.add(it.toAdTypeConfig(AdFormat.nativeStandard)) }

        return AdRepositoryConfig(
            types = types,
            parallelism = parallelism,
            cacheReportConfig = cacheReportConfig?.toConfig(),
            showLoaderConfig = config?.toConfig()
        )
    }
}
