/*
 * Carries retry counters and millisecond timings to JSON through Gson under short serialized keys;
 * only the maximum delay may be null.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

data class AdRepoRetryDto(
    @SerializedName("a")
    private val activations: Long,
    @SerializedName("wt")
    private val waitTotalMillis: Long,
    @SerializedName("wwe")
    private val waitWhileEmptyMillis: Long,
    @SerializedName("d_mx")
    private val delayMaxMillis: Long?,
    @SerializedName("r")
    private val resets: Long,
)
