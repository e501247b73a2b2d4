/*
 * Display model for app details; noData gives "N/D" for every text field and null
 * unityPackageVersion.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation

internal data class AppInfoUI(
    val appKey: String,
    val sdkVersion: String,
    val bundleId: String,
    val appVersion: String,
    val unityPackageVersion: String?,
) {
    companion object {
        internal fun noData(): AppInfoUI = AppInfoUI("N/D", "N/D", "N/D", "N/D", null)
    }
}
