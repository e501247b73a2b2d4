/*
 * Gson-serialized ad statistics under short JSON keys: time since first and last ad, session
 * count, and per-key floor CPM and last-view maps.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class AdStatsDto(
    @SerializedName("tsfa")
    private val timeSinceFirstAd: Long,
    @SerializedName("tsla")
    private val timeSinceLastAd: Long?,
    @SerializedName("sc")
    private val sessionCount: Int?,
    @SerializedName("fcpm")
    private val floorCpmMap: Map<String, Float>?,
    @SerializedName("tslv")
    private val timeSinceLastViewMap: Map<String, Long>?
)
