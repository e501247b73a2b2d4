/*
 * Request body serialized by Gson. SerializedName fixes the JSON keys (app, sdk, test, verbose,
 * device, user_properties, context), so renaming the Kotlin properties leaves the wire format
 * unchanged.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class SdkInitPayload(
    @SerializedName("app") private val appInfo: AppInfoDTO,
    @SerializedName("sdk") private val sdkInfo: ClientInfo,
    @SerializedName("test") private val isTest: Boolean,
    @SerializedName("verbose") private val isVerbose: Boolean,
    @SerializedName("device") private val deviceInfo: DeviceDTO,
    @SerializedName("user_properties") private val userProperties: AppUserAttributesDto,
    @SerializedName("context") private val contextInfo: UserContextDto?
)
