/*
 * Holds counts of successful checks, failed checks and failed shows, plus two optional times. Gson
 * reads and writes each field under the short JSON key in its annotation.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class CheckCounters(
    @SerializedName("s_checks") private val successChecks: Int,
    @SerializedName("f_checks") private val failedChecks: Int,
    @SerializedName("f_shows") private val failedShows: Int,
    @SerializedName("time_ufc") private val timeUntilFirstCheck: Long?,
    @SerializedName("time_ulc") private val timeUntilLastCheck: Long?,
)
