/*
 * Sets the forced test mode preference to true when enabled, and removes the key otherwise so no
 * stored value is left behind.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Applies quality test mode flag preferences.
 */
internal class PreferenceFlagUpdater(private val enabled: Boolean) {
    fun update(preferences: MutablePreferences) {
        if (enabled) {
            preferences[QualityTestModeReader.testModeForcedKey] = true
        } else {
            preferences.remove(QualityTestModeReader.testModeForcedKey)
        }
    }
}
