/*
 * Gson payload for app identity with snake_case keys; platform is not a constructor parameter and
 * is always serialized as "android".
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class AppInfoDTO(
    @SerializedName("app_key")
    private val appKey: String,
    @SerializedName("bundle_id")
    private val bundleId: String?,
    @SerializedName("app_version")
    private val appVersion: String,
) {

    @SerializedName("platform")
    private val platform = PLATFORM

    private companion object {
        const val PLATFORM = "android"
    }
}
