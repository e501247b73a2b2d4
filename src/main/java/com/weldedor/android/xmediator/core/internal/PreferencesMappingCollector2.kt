package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/** Maps each emitted Preferences to its saved hosts and emits them downstream. */
internal class PreferencesMappingCollector2(
    private val downstream: FlowCollector<Set<@JvmSuppressWildcards String>?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Yields null when the key is absent, so downstream sees null rather than an empty set
        // before any hosts are saved.
        val result = value[HostRepository.savedHostsKey]
        downstream.emit(result)
    }
}
