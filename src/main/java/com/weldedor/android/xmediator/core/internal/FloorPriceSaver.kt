/*
 * Stores a floor value for one ad type in the owner's timing repository map. Only when the map had
 * no value for that type does it write the map through the repository's data store inside an edit
 * transaction.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.edit

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

internal class FloorPriceSaver(
    private val owner: SessionStats,
    private val adType: AdType,
    private val floor: Float,
) {
    suspend fun save() {
        val repository = owner.timingRepository
        val map = repository.fcpmByAdType
        
        // Only the first value stored for an ad type is persisted
        val existingFloor = map?.putIfAbsent(adType, floor)
        // A null result means either the floor was just inserted or the map is null; the second
        // null check below covers the latter case.
        if (existingFloor == null) {
            repository.fcpmByAdType?.let { storedMap ->
                val dataStore = repository.dataStore
                // The whole stored map, not only the new entry, is handed to SaveEcpmCoroutine
                // together with the editable preferences.
                dataStore.edit { prefs ->
                    SaveEcpmCoroutine(
                        repository,
                        storedMap,
                    )(prefs)
                }
            }
        }
    }
}
