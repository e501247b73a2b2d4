/*
 * Flattens one ViewerEvent into a record with a counter, for Gson to serialize. The private
 * constructor leaves from as the only way to build one, and SerializedName fixes the JSON keys.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

import com.google.gson.annotations.SerializedName

internal class EventDetailInfo private constructor(
    @SerializedName("event_counter")
    val eventCounter: Int,
    @SerializedName("type")
    val type: String,
    @SerializedName("timestamp")
    val timestamp: Long,
    @SerializedName("lifecycle_id")
    val lifecycleId: String
) {
    companion object {
        /**
         * type holds the enum constant's name, not the constant itself.
         */
        fun from(eventCounter: Int, event: ViewerEvent) = EventDetailInfo(
            eventCounter = eventCounter,
            type = event.type.name,
            timestamp = event.timestamp,
            lifecycleId = event.lifecycleId
        )
    }
}
