/*
 * For each Preferences snapshot, forwards the value under InstallIdStore.ID_KEY downstream,
 * emitting null when that key is absent.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class PreferenceKeyCollector2(
    private val downstream: FlowCollector<String?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[InstallIdStore.ID_KEY])
    }
}
