/*
 * Gives a Gson payload that bundles a purchase with session, app, SDK, device, consent, user,
 * lifetime, A/B test and context data, plus test and verbose flags.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class PurchaseRequestDto(
    @SerializedName("purchase") private val purchase: PurchaseDto,
    @SerializedName("session_id") private val sessionId: String,
    @SerializedName("app") private val app: AppInfoDTO,
    @SerializedName("sdk") private val sdk: ClientInfo,
    @SerializedName("test") private val test: Boolean,
    @SerializedName("verbose") private val verbose: Boolean,
    @SerializedName("device") private val device: DeviceDTO?,
    @SerializedName("consent") private val consent: ConsentData,
    @SerializedName("user_properties") private val userProperties: AppUserAttributesDto,
    @SerializedName("lts") private val lifeTimeScopeDto: AdStatsDto?,
    @SerializedName("ab_tests") private val abTests: List<PlacementResponse>?,
    @SerializedName("context") private val userContext: UserContextDto?
)
