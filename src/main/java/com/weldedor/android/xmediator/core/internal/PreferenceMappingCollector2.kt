/*
 * Forwards each preferences snapshot downstream as its user context entry, cast to T, and an
 * absent key passes on null.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class PreferenceMappingCollector2<T>(private val collector: FlowCollector<T>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserContextRepository.userContextKey] as T)
    }
}
