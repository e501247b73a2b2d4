/*
 * Adapts a preferences flow into a flow of one key's value, emitting null whenever the key is
 * absent.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class KeyedFlowCollector<T>(
    private val collector: FlowCollector<T?>,
    private val key: Preferences.Key<T>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[key])
    }
}
