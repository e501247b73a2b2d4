/*
 * Adapts a Preferences flow collector so that only the test-device flag is forwarded, as null when
 * that key is unset.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class FlowCollector2(private val collector: FlowCollector<Boolean?>) : FlowCollector<Preferences> {

    override suspend fun emit(prefs: Preferences) {
        collector.emit(prefs[TestDeviceChecker.IS_TEST_DEVICE_KEY])
    }
}
