package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/**
 * Serialized through the annotated names, so renaming properties does not change the JSON keys.
 */
class SdkInitPayload(
    @SerializedName("app") private val appInfo: AppInfo,
    @SerializedName("sdk") private val sdkInfo: SdkInfo,
    @SerializedName("test") private val isTest: Boolean,
    @SerializedName("verbose") private val isVerbose: Boolean,
    @SerializedName("device") private val deviceInfo: AdRequestBody,
    @SerializedName("user_properties") private val userProperties: TargetingInfo,
    @SerializedName("context") private val contextInfo: ClientContext
)
