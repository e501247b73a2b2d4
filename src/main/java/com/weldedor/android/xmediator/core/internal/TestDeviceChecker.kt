package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

internal class TestDeviceChecker(private val preferencesStore: SafeDataStore) : TestDeviceRepository {

    override suspend fun isTestDevice(): Boolean {
        // An empty store or a missing key both count as not a test device.
        return preferencesStore.data.map { it.isTestDevice() }.firstOrNull() ?: false
    }

    private fun Preferences.isTestDevice(): Boolean {
        return this[IS_TEST_DEVICE_KEY] ?: false
    }
    companion object {
        private val IS_TEST_DEVICE_KEY = booleanPreferencesKey("is_test_device")
    }
}
