/*
 * Holds the init request body that Gson serializes, with each property written under the JSON key
 * named in its SerializedName. The last six properties are nullable, so a request can be built
 * without lifetime stats, CMP result, time series, last-session report, debugging or user context.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/**
 * Every property is private, so other Kotlin code cannot read the fields.
 */
internal data class InitializationRequestDTO(
    @SerializedName("session_id")
    private val sessionId: String,
    @SerializedName("app") private val app: AppInfoDTO,
    @SerializedName("sdk") private val sdk: ClientInfo,
    @SerializedName("test") private val test: Boolean,
    @SerializedName("verbose") private val verbose: Boolean,
    @SerializedName("device") private val device: DeviceDTO,
    @SerializedName("app_status") private val appStatus: AppStatus,
    @SerializedName("user_properties") private val userProperties: AppUserAttributesDto,
    @SerializedName("consent") private val consentInformation: ConsentData,
    @SerializedName("lts") private val lifeTimeScopeDto: AdStatsDto?,
    @SerializedName("cmp_result") private val cmpAutomationResult: CmpAutomationDto?,
    @SerializedName("tfs") private val behavioralStatsReportTimeSeries: List<InitStatsDto>?,
    @SerializedName("lss") private val lastSessionsReport: List<PlacementConfigDto>?,
    @SerializedName("debugging") private val debugging: DebuggingDto?,
    @SerializedName("context") private val userContext: UserContextDto?,
)
