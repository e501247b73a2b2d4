/*
 * Immutable snapshot of app identity values for sharing. It can only be created through from,
 * because the constructor is private. The @SerializedName keys fix the Gson JSON field names to
 * the current property names.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.domain

import com.google.gson.annotations.SerializedName
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoUI

internal class ShareAppInfo private constructor(
    @SerializedName("appKey")
    val appKey: String,
    @SerializedName("appVersion")
    val appVersion: String,
    @SerializedName("sdkVersion")
    val sdkVersion: String,
    @SerializedName("unityPackageVersion")
    val unityPackageVersion: String?,
    @SerializedName("bundleId")
    val bundleId: String,
) {
    companion object {
        /**
         * Passes values by position in this class's order, which differs from AppInfoUI's field
         * order.
         */
        fun from(appInfo: AppInfoUI): ShareAppInfo =
            ShareAppInfo(
                appInfo.appKey,
                appInfo.appVersion,
                appInfo.sdkVersion,
                appInfo.unityPackageVersion,
                appInfo.bundleId,
            )
    }
}
