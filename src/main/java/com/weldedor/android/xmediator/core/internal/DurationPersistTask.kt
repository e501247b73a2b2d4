package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.edit

internal class DurationPersistTask(private val owner: SessionTimingRepository) {
    suspend fun run() {
        // The read and write happen inside one DataStore edit transaction, so the update is
        // applied atomically.
        owner.dataStore.edit { preferences ->
            // the stored duration is handed back to keep the in-memory value in sync
            owner.updateDuration(preferences, SessionTimingRepository.lastActivityTimeKey) { owner.lastActivityTime = it }
        }
    }
}
