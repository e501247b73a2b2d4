/*
 * Persists per-placement waterfall responses as JSON strings in a preferences store and restores
 * them later. saveWaterfall trims the response into a CachedWaterfallDto, serializes it with Gson
 * and writes it under a key built from the placement id and the configured suffix, while an
 * in-memory list records which placements this instance saved. loadWaterfall reads that key back
 * and rebuilds a WaterfallResponseDto, returning null when the entry is absent or unreadable.
 * clean and removeCachedWaterfalls delete stored entries and keep the in-memory list in step.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.Gson
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import java.util.concurrent.CopyOnWriteArrayList

internal class WaterfallCache(
    private val dataStore: SettingsStore,
    private val savedPlacements: SavedPlacementsSource,
    private val cacheKeySuffix: String,
) : MarkerInterface2 {

    private val gson = Gson()
    /**
     * Placement ids saved by this instance. The list starts empty and is not filled from stored
     * entries, so the first save after construction overwrites any stored entry.
     */
    private val cachedPlacementIds = CopyOnWriteArrayList<String>()

    override suspend fun saveWaterfall(placementId: String, adSourceConfig: WaterfallResponseDto) {
        // Repeat saves for the same placement are skipped until clean or removeCachedWaterfalls
        // drops the id.
        if (cachedPlacementIds.contains(placementId)) {
            XMediatorLogger.info(Category.waterfallCache) {
                "PlacementId: $placementId already saved"
            }
            return
        }

        // Instances whose classname appears in savedPlacements.items are left out of the cached
        // copy.
        val filteredInstances =
            adSourceConfig.instances.filterNot { savedPlacements.items.contains(it.classname) }

        // The nested confidence object is flattened into two nullable fields, and toWaterfallData
        // rebuilds it on load.
        val cachedWaterfall = CachedWaterfallDto(
            adSourceConfig.waterfallId,
            adSourceConfig.autoRefresh,
            adSourceConfig.autoloadDelay,
            adSourceConfig.confidence?.threshold,
            adSourceConfig.confidence?.timeout,
            filteredInstances,
            adSourceConfig.notifyParams,
        )

        val serializedWaterfall = gson.toJson(cachedWaterfall)

        XMediatorLogger.info(Category.waterfallCache) {
            "Serialized waterfall: $serializedWaterfall"
        }
        writeWaterfall(placementId, serializedWaterfall)
        cachedPlacementIds.add(placementId)
        XMediatorLogger.info(Category.waterfallCache) {
            "Save placementId: $placementId"
        }
    }

    private suspend fun writeWaterfall(placementId: String, serializedWaterfall: String) {
        try {
            dataStore.edit {
                // Keys are "<placementId>:<suffix>"
                it[stringPreferencesKey("$placementId:$cacheKeySuffix")] = serializedWaterfall
            }
        } catch (e: Exception) {
            XMediatorLogger.error(Category.waterfallCache) {
                "An error occurred while saving waterfall in cache"
            }
            XMediatorLogger.debug(Category.waterfallCache) {
                "exception: ${e.message}"
            }
        }
    }

    override suspend fun loadWaterfall(placementId: String): WaterfallResponseDto? {
        // firstOrNull takes the store's current snapshot, and a missing key returns null at once
        // without calling Gson.
        val serializedWaterfall = dataStore.data
            .map { it[stringPreferencesKey("$placementId:$cacheKeySuffix")] }
            .firstOrNull() ?: return null
        return try {
            val cachedWaterfall = gson.fromJson(serializedWaterfall, CachedWaterfallDto::class.java)
            cachedWaterfall.toWaterfallData()
        } catch (e: Exception) {
            XMediatorLogger.error(Category.waterfallCache) { "An error occurred deserializing cached waterfall for placementId: $placementId" }
            null
        }
    }

    override suspend fun clean() {
        XMediatorLogger.info(Category.waterfallCache) { "Cache to clean" }
        // Clears every key in the store, not only the keys ending in this cache's suffix.
        dataStore.edit { it.clear() }
        cachedPlacementIds.clear()
    }

    /**
     * Keeps only the given placements: with keys a:s and b:s and placementIds {a}, b:s is removed.
     * An empty set removes every suffixed entry, and keys without the suffix are never touched.
     */
    override suspend fun removeCachedWaterfalls(placementIds: Set<String>) {
        try {
            val removedPlacements = mutableSetOf<String>()
            dataStore.edit { preferences ->
                val suffix = ":$cacheKeySuffix"
                preferences
                    .asMap()
                    .keys
                    .filter { it.name.endsWith(suffix) }
                    .forEach { key ->
                        val placementId = key.name.removeSuffix(suffix)
                        if (placementId !in placementIds) {
                            preferences.remove(key)
                            removedPlacements += placementId
                        }
                    }
            }
            // Runs only after the edit has succeeded, because an exception jumps to the catch
            // block.
            cachedPlacementIds.removeAll { it !in placementIds }
            if (removedPlacements.isNotEmpty()) {
                XMediatorLogger.info(Category.waterfallCache) {
                    "Removed cached waterfalls for placements: $removedPlacements"
                }
            }
        } catch (e: Exception) {
            XMediatorLogger.error(Category.waterfallCache) {
                "An error occurred while pruning waterfall cache"
            }
            XMediatorLogger.debug(Category.waterfallCache) {
                "exception: ${e.message}"
            }
        }
    }

    private companion object {
        private fun CachedWaterfallDto.toWaterfallData(): WaterfallResponseDto {
            // Confidence is rebuilt only when both values are present, so a threshold with a null
            // timeout yields no confidence.
            val confidence = if (confidenceThreshold == null || confidenceTimeout == null) {
                null
            } else {
                ConfidenceDto(
                    threshold = confidenceThreshold.toLong(),
                    timeout = confidenceTimeout.toLong()
                )
            }
            return WaterfallResponseDto(
                notifyParams = notifyParams,
                waterfallId = waterfallId,
                autoRefresh = autoRefresh,
                autoloadDelay = autoLoadDelay,
                confidence = confidence,
                instances = instances
            )
        }
    }
}
