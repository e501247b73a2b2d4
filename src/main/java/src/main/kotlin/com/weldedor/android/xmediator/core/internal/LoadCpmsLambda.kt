/*
 * Returns an empty list when deleteBySession returns less than 1. Otherwise, each item from
 * updateProgress becomes a map holding its network and its ecpm under "cpm".
 */
package com.weldedor.android.xmediator.core.internal

internal suspend fun HistogramCache.loadCpms(placementId: String): List<Map<String, Any?>> =
    if (storage.deleteBySession(remainingMillis.get(), placementId) < 1L) {
        emptyList()
    } else {
        storage.updateProgress(placementId, remainingMillis.get(), 3).map {
            mapOf("network" to it.network, "cpm" to it.ecpm)
        }
    }
