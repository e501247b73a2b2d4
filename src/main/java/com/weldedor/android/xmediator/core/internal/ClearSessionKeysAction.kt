/*
 * Removes the given store's data and metadata keys, and DiskCacheStore's shared data and metadata
 * keys, from the passed mutable preferences.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences

class ClearSessionKeysAction(private val store: DiskCacheStore) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs.remove(store.dataKey)
        prefs.remove(store.metadataKey)
        prefs.remove(DiskCacheStore.sharedDataKey)
        prefs.remove(DiskCacheStore.sharedMetadataKey)
    }
}
