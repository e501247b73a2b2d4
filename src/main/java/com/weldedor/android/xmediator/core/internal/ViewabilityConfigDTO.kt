/*
 * Holds the Gson-parsed viewability settings and maps them to a ViewabilityConfiguration. Absent
 * values are filled from ViewabilityConfiguration.DEFAULT or from the minimum view time.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class ViewabilityConfigDTO(
    @SerializedName("min_view_time") private val minViewTime: Long,
    @SerializedName("interval") private val interval: Long?,
    @SerializedName("min_view_perc") private val minViewPerc: Float?,
    @SerializedName("min_view_points") private val minViewPoints: Long?,
    @SerializedName("use_network_callback") private val useNetworkCallback: Boolean?,
    @SerializedName("view_error_threshold") private val viewErrorThreshold: Long?,
    @SerializedName("close_error_threshold") private val closeErrorThreshold: Long?,
    @SerializedName("iaf_delay_between_ads") private val iafDelayBetweenAds: Long?,
) {

    /**
     * Missing error thresholds fall back to minViewTime, so min_view_time 1000 with no
     * view_error_threshold gives viewErrorThreshold 1000. A missing use_network_callback means
     * false, and iafDelayBetweenAds stays null when absent.
     */
    internal fun toDomain(): ViewabilityConfiguration {
        val viewabilityConfiguration = ViewabilityConfiguration.DEFAULT
        return ViewabilityConfiguration(
            time = minViewTime,
            interval = interval ?: viewabilityConfiguration.interval,
            minVisibleArea = when {
                // Points win over percentage: when both are present, min_view_perc is ignored, and
                // with neither the default area is used.
                minViewPoints != null -> Points(minViewPoints)
                minViewPerc != null -> RatioThreshold(minViewPerc)
                else -> viewabilityConfiguration.minVisibleArea
            },
            useImpressionCallback = useNetworkCallback ?: false,
            viewErrorThreshold = viewErrorThreshold ?: minViewTime,
            closeErrorThreshold = closeErrorThreshold ?: minViewTime,
            iafDelayBetweenAds = iafDelayBetweenAds
        )
    }
}
