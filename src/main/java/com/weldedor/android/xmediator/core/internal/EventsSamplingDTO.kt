/*
 * Holds per-ad-format lists of event names read from JSON, and converts them into EventType lists
 * that make up an EventsSampling.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class EventsSamplingDTO(
    @SerializedName("ban") val banner: List<String>?,
    @SerializedName("itt") val interstitial: List<String>?,
    @SerializedName("rew") val rewarded: List<String>?,
    @SerializedName("apo") val appOpen: List<String>?,
    @SerializedName("nat") val native: List<String>?,
) {

    /**
     * Names that EventType.findByName cannot resolve are dropped, and a format with no list stays
     * null instead of becoming an empty list.
     */
    fun toSamplingEvents() = EventsSampling(
        banner?.mapNotNull { EventType.findByName(it) },
        interstitial?.mapNotNull { EventType.findByName(it) },
        rewarded?.mapNotNull { EventType.findByName(it) },
        appOpen?.mapNotNull { EventType.findByName(it) },
        native?.mapNotNull { EventType.findByName(it) },
    )
}
