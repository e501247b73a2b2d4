/*
 * Builds a shareable JSON summary of one placement's events. from takes the placement id and ad
 * type from the first event and wraps each event with EventDetailInfo, and toString renders the
 * whole object as JSON.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

import com.google.gson.annotations.SerializedName
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toJsonString

internal class EventDetailsShareInfo private constructor(
    @SerializedName("placement_id")
    val placementId: String,
    @SerializedName("ad_type")
    val adType: String,
    @SerializedName("events")
    val events: List<EventDetailInfo>
) {
    companion object {
        /**
         * The list must not be empty, or first throws. Counters run down from the list size, so
         * three events get 3, 2 and 1 in list order.
         */
        fun from(details: List<ViewerEvent>) = EventDetailsShareInfo(
            placementId = details.first().placementId,
            adType = details.first().adType.name,
            events = details.mapIndexed { index, event ->
                EventDetailInfo.from(details.size - index, event)
            }
        )
    }

    override fun toString(): String = this.toJsonString()
}
