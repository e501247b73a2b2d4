/*
 * Describes one analytics event for kotlinx serialization, mapping three properties to snake_case
 * JSON keys; source, context and family default when omitted.
 */
package com.brinetia.library.analytics.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class HexAnalyticsData(
    val bid: String,
    @SerialName("event_guid") val eventGuid: String,
    @SerialName("timestamp_msec") val timestampMillis: Long,
    val uid: String,
    @SerialName("session_guid") val sessionGuid: String,
    val type: String,
    val source: String = "HEX_ANDROID",
    val context: JsonObject = JsonObject(mapOf()),
    val family: String = "HEX",
) : AnalyticsData
