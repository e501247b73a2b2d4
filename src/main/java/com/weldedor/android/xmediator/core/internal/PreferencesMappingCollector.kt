/*
 * Turns each emitted Preferences snapshot into the Boolean stored under the reporter's reportedKey
 * and passes it on, or null when that key is unset.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class PreferencesMappingCollector(
    private val collector: FlowCollector<Boolean?>,
    private val keySource: NativeCrashReporter
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[keySource.reportedKey])
    }
}
