/*
 * Forwards each Preferences snapshot downstream as one string. It takes the value under the
 * cache's own key, falls back to the shared CDN fallback key, and sends null if neither is set.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class PreferencesPlacementFlow(
    private val collector: FlowCollector<String?>,
    private val keys: CdnFallbackConfigCache
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[keys.cacheKey] ?: value[CdnFallbackConfigCache.cdnFallbackKey])
    }
}
