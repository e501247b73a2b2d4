/*
 * Gson-serialized waterfall summary: attempt, fill, no-fill and failure counts plus per-placement
 * entries, written under short JSON keys.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class AdRepoWaterfallDto(
    @SerializedName("a")
    private val attempts: Long,
    @SerializedName("f")
    private val fills: Long,
    @SerializedName("nf")
    private val noFills: Long,
    @SerializedName("fail")
    private val failures: Long,
    @SerializedName("pls")
    private val placements: List<AdRepoWaterfallPlacementDto>
)
