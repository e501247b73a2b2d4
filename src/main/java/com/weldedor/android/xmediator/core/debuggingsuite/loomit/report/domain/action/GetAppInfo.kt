/*
 * Turns the repository's app details flow into the app info screen model, emitting one model for
 * each details value.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action

import android.content.Context
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** App key, versions and bundle id from the SDK init, plus the Unity package version if any. */
internal class GetAppInfo(
    private val context: Context,
    private val repository: DebuggingSuiteRepository,
) {
    fun execute(): Flow<AppInfoUI> = repository.appDetails.map { details ->
        if (details == null) {
            AppInfoUI.noData()
        } else {
            // The Unity package version is read again on every emission, through the stored
            // context, and may be null.
            AppInfoUI(
                appKey = details.appKey,
                sdkVersion = details.sdkVersion,
                bundleId = details.bundleId,
                appVersion = details.appVersion,
                unityPackageVersion = repository.getUnityPackageManager(context),
            )
        }
    }
}
