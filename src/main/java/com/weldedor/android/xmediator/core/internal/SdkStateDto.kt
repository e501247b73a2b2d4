/*
 * Gson-mapped snapshot of active and total uptime, a sequence value and optional ad repository
 * metrics under short JSON keys.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class SdkStateDto(
    @SerializedName("ut_a")
    val activeUptimeMillis: Long,
    @SerializedName("ut_t")
    val totalUptimeMillis: Long,
    @SerializedName("s")
    val sequence: Long,
    @SerializedName("ar")
    val adRepository: AdRepoMetrics?
)
