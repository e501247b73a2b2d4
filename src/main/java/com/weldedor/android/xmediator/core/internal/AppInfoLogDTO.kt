/*
 * Serializable record of app and SDK details used for logging.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.serialization.Serializable

@Serializable
data class AppInfoLogDTO(
    val appKey: String,
    val appVersion: String,
    val bundleId: String,
    val platform: String,
    val sdkVersion: String,
    val clientVersion: String?,
    val test: Boolean,
    val verbose: Boolean,
) {
    /**
     * This shorter constructor fills platform and sdkVersion with the fixed values below, so
     * callers pass only the app-specific fields.
     */
    constructor(
        appKey: String,
        appVersion: String,
        bundleId: String,
        clientVersion: String?,
        test: Boolean,
        verbose: Boolean,
    ) : this(appKey, appVersion, bundleId, "android", "1.178.0", clientVersion, test, verbose)
}
