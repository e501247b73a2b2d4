/*
 * Gives the JSON shape of one event for Gson: an id, an optional name, elapsed time, a session id,
 * and optional user, device, consent, lifetime and session blocks.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class EventDto(
    @SerializedName("id") private val id: String,
    @SerializedName("name") private val eventName: String?,
    @SerializedName("elapsed_ms") private val timeSentMillis: Long,
    @SerializedName("session_id") private val sessionId: String,
    @SerializedName("user_properties") private val userData: AppUserAttributesDto?,
    @SerializedName("device") private val deviceDTO: DeviceDTO?,
    @SerializedName("consent") private val consentDTO: ConsentData?,
    @SerializedName("lts") private val lifeTimeScope: AdStatsDto?,
    @SerializedName("sns") private val sessionScope: GeoInfo?
)
