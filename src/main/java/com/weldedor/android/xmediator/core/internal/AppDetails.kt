/*
 * Describes the app and SDK for requests, with defaults for platform and SDK version that callers
 * may override.
 */
package com.weldedor.android.xmediator.core.internal

internal data class AppDetails(
    val appKey: String,
    val platform: String = "android",
    val sdkVersion: String = "1.178.0",
    val bundleId: String,
    val appVersion: String,
    val clientVersion: String?,
    val adapterVersions: Map<String, String>
)
