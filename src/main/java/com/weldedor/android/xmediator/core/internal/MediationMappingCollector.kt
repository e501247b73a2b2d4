/*
 * Turns each Preferences snapshot into a map of NetworkMapping values for a downstream collector.
 * It reads a JSON string under mappingSource's key, parses it with that source's Gson, converts
 * each entry and forwards the map. A parse failure is logged as a warning and that snapshot is
 * dropped rather than thrown.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.Preferences
import com.drabenex.xmediator.core.infrastructure.repositories.MediationNetworkMappingSerializable
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.FlowCollector

internal class MediationMappingCollector(
    private val downstream: FlowCollector<Map<String, NetworkMapping>>,
    private val mappingSource: KeyIndex
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val mappings = runCatching {
            // A missing key parses as an empty object, so downstream then receives an empty map,
            // not nothing.
            val json = value[mappingSource.key] ?: "{}"
            // The TypeToken keeps the generic type at runtime so Gson builds a LinkedHashMap;
            // mapValues keeps the JSON key order.
            mappingSource.gson.fromJson<Map<String, MediationNetworkMappingSerializable>>(
                json,
                object : TypeToken<LinkedHashMap<String, MediationNetworkMappingSerializable>>() {}.type
            ).mapValues { map ->
                NetworkMapping(map.value.name, map.value.networks)
            }.also { mappedValues ->
                XMediatorLogger.debug(Category.networkMapping) {
                    "Loaded mediation network mappings: $mappedValues"
                }
            }
        }.onFailure { error ->
            XMediatorLogger.warning(Category.networkMapping) {
                "Failed to load mediation network mappings: $error"
            }
        }.getOrNull()

        // Only a successful parse is forwarded; after a failure downstream sees no value for this
        // snapshot.
        if (mappings != null) {
            downstream.emit(mappings)
        }
    }
}
