/*
 * Adapts a flow of DataStore Preferences into a flow of the forced test-mode flag, emitting null
 * whenever the key is absent.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class PreferencesCollector(
    private val collector: FlowCollector<Boolean?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[QualityTestModeReader.testModeForcedKey])
    }
}
