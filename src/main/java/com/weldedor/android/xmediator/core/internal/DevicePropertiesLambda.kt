/*
 * When the device-properties toggle is on, this combines pending and registered settings, runs SDK
 * initialization on the default dispatcher, and then starts the activity step in the calling
 * scope.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private suspend fun CoroutineScope.devicePropertiesLambda(
    activity: Activity,
    mediationInitializer: MediationInitializer,
) {
    if (XMediatorToggles.devicePropertiesEnabled) {
        val registeredSettings = SettingsRegistry.settingsMap
        val application = activity.applicationContext as Application
        SettingsRegistry.settings = SettingsRegistry.pendingSettings.toMutableList() + registeredSettings
        withContext(Dispatchers.Default) {
            application.initializeSdkLambda()
        }
        // The launch call returns without waiting, so the caller's scope, not this function, waits
        // for the activity step to finish.
        launch { mediationInitializer.activityLambda(activity) }
    }
}
