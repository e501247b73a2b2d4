/*
 * Holds one event's data for Gson, which writes each constructor property under its
 * @SerializedName key rather than its Kotlin name, so adRequestBody appears as "device" and
 * mediationSetting as "lts".
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/**
 * The properties are private and no code here reads them; Gson reaches them through reflection,
 * not through Kotlin accessors.
 */
@Suppress("UnusedPrivateMember")
internal class EventPayload2(
    @SerializedName("session_id") private val sessionId: String,
    @SerializedName("app") private val appInfo: AppInfoDTO,
    @SerializedName("sdk") private val sdkInfo: ClientInfo,
    @SerializedName("app_status") private val appStatus: AppStatus?,
    @SerializedName("user_properties") private val targetingInfo: AppUserAttributesDto,
    @SerializedName("test") private val testMode: Boolean,
    @SerializedName("verbose") private val verbose: Boolean,
    @SerializedName("device") private val adRequestBody: DeviceDTO?,
    @SerializedName("error_details") private val eventInfo: ErrorReport,
    @SerializedName("consent") private val consentData: ConsentData?,
    @SerializedName("lts") private val mediationSetting: AdStatsDto?,
    @SerializedName("ab_tests") private val abTests: List<PlacementResponse>?,
    @SerializedName("context") private val context: UserContextDto?,
)
