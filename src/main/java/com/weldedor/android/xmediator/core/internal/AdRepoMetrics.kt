/*
 * Carries active and total uptime in milliseconds and a status for each ad cache type, serialized
 * by Gson under short keys such as ut_a.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class AdRepoMetrics(
    @SerializedName("ut_a")
    private val activeUptimeMillis: Long,
    @SerializedName("ut_t")
    private val totalUptimeMillis: Long,
    @SerializedName("act")
    private val adCacheTypes: Map<String, AdTypeStatusDto>,
) {
    override fun toString(): String =
        "AdRepoMetricsDto(activeUptimeMillis=$activeUptimeMillis, totalUptimeMillis=$totalUptimeMillis, " +
            "adCacheTypes=$adCacheTypes)"
}
