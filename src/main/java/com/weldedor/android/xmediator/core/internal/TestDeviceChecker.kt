/*
 * Reads and writes a test-device flag kept under one boolean key in a preferences data store.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

internal class TestDeviceChecker(private val preferencesStore: SafeDataStore) : TestDeviceRepository {

    override suspend fun isTestDevice(): Boolean {
        // Takes the first preferences the flow emits; an empty flow and a missing key both give
        // false.
        return preferencesStore.data.map { it.isTestDevice() }.firstOrNull() ?: false
    }

    /** Stores whether this is a test device, as the init response or a forced toggle says. */
    override suspend fun save(status: TestDeviceSettings) {
        // The actual write is handed to PreferenceWriteAction for the given status.
        preferencesStore.edit { PreferenceWriteAction(status).write(it) }
    }

    private fun Preferences.isTestDevice(): Boolean {
        return this[IS_TEST_DEVICE_KEY] ?: false
    }
    companion object {
        internal val IS_TEST_DEVICE_KEY = booleanPreferencesKey("is_test_device")
    }
}
