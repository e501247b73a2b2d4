/*
 * Turns each DataStore Preferences snapshot into one nullable string. It prefers a cache-specific
 * key over the bare key and forwards the result downstream.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringKey
import kotlinx.coroutines.flow.FlowCollector

private class PreferenceKeyCollector(
    private val collector: FlowCollector<String?>,
    private val cache: WaterfallCache,
    private val key: String,
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        // Values that are not Preferences throw ClassCastException here.
        with(value as Preferences) {
            // For key "k" and suffix "s" this reads "k:s" first and falls back to "k". It emits
            // null when neither key exists.
            val value = get(stringKey("$key:${cache.cacheKeySuffix}"))
                ?: get(stringKey(key))
            collector.emit(value)
        }
    }
}
