/*
 * Copies TestDeviceSettings.isTestDevice into the given preferences under
 * TestDeviceChecker.IS_TEST_DEVICE_KEY.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Preference write action for test device settings.
 */
internal class PreferenceWriteAction(
    private val store: TestDeviceSettings,
) {
    fun write(preferences: MutablePreferences) {
        preferences[TestDeviceChecker.IS_TEST_DEVICE_KEY] = store.isTestDevice
    }
}
