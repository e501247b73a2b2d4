/*
 * Builds a ConsentSnapshot from the fixed enabled flag, test-mode flag and app details. It adds
 * freshly collected device info and the user properties current at the time of the call.
 */
package com.weldedor.android.xmediator.core.internal

internal class SessionStateBuilder(
    private val enabled: Boolean,
    private val testMode: Boolean,
    private val sessionSettings: AppDetails,
    private val waterfallProvider: ConsentFetcher,
    private val userPropertiesHolder: UserPropertiesHolder
){
    suspend fun buildSessionState(): ConsentSnapshot {
        val settings = waterfallProvider.collectDeviceInfo()
        return ConsentSnapshot(
            enabled,
            testMode,
            userPropertiesHolder.userProperties.get(),
            sessionSettings,
            settings
        )
    }
}
