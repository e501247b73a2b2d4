/*
 * Adapts a collector of Int? into a collector of Preferences, so each emitted preferences snapshot
 * is forwarded as its session count value.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class PreferencesFlowCollector(
    val collector: FlowCollector<Int?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // DataStore returns null for an absent key, so a snapshot without the session count is
        // forwarded as null.
        collector.emit(value[SessionTimingRepository.sessionCountKey])
    }
}
