/*
 * Reads the entries for a key from the owner's storage and turns each one into a map holding its
 * network and ecpm.
 */
package com.weldedor.android.xmediator.core.internal

internal class NetworkCpmLoader(
    private val owner: HistogramCache,
    private val key: String,
) {
    suspend fun load(): List<Map<String, Any>> =
        owner.storage.updateCount(key, 4).map { entry ->
            mapOf(
                "network" to entry.network,
                "cpm" to entry.ecpm,
            )
        }
}
