package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/**
 * Gson reads these private fields by reflection, so the members look unused to the linter.
 */
@Suppress("UnusedPrivateMember")
internal class EventPayload2(
    @SerializedName("session_id") private val sessionId: String,
    @SerializedName("app") private val appInfo: AppInfo,
    @SerializedName("sdk") private val sdkInfo: SdkInfo,
    @SerializedName("app_status") private val appStatus: AppStatus?,
    @SerializedName("user_properties") private val targetingInfo: TargetingInfo,
    @SerializedName("test") private val testMode: Boolean,
    @SerializedName("verbose") private val verbose: Boolean,
    @SerializedName("device") private val adRequestBody: AdRequestBody?,
    @SerializedName("error_details") private val eventInfo: ErrorReport,
    @SerializedName("consent") private val consentData: ConsentData?,
    @SerializedName("lts") private val mediationSetting: ImpressionSettings?,
    @SerializedName("ab_tests") private val abTests: List<PlacementResponse>?,
    @SerializedName("context") private val context: ClientContext?,
)
