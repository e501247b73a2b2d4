/*
 * Carries an ad repository's starvation metrics: time to first ad, counts of initial attempts,
 * no-fills and failures, and totals for empty periods. SerializedName gives each field a short
 * JSON key, and the two nullable fields may be absent.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

data class AdRepoStarvationDto(
    @SerializedName("ttfa") private val timeToFirstAdMillis: Long?,
    @SerializedName("ia") private val initialAttempts: Long,
    @SerializedName("inf") private val initialNoFills: Long,
    @SerializedName("if") private val initialFailures: Long,
    @SerializedName("ee") private val emptyEpisodes: Long,
    @SerializedName("ett") private val emptyTimeTotalMillis: Long,
    @SerializedName("etm") private val emptyTimeMaxMillis: Long?,
    @SerializedName("etb") private val emptyTimeBackoffMillis: Long,
    @SerializedName("eti") private val emptyTimeIdleMillis: Long
)
