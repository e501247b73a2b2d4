package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.infrastructure.repositories.MediationNetworkMappingSerializable
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

/**
 * Persistent store for the mediation network mappings, keyed by the string form of the
 * network id.
 *
 * Format (Gson): `Map<String, MediationNetworkMappingSerializable>` stored under the
 * `mediation_network_mappings` preferences key.
 *
 * Save failures are logged and swallowed.
 */
internal class MediationNamesStore(
    private val dataStore: SafeDataStore,
    private val gson: Gson,
) {
    /**
     * Renaming this key would orphan previously saved mappings, which would then load as empty.
     */
    private val mappingsKey = stringPreferencesKey("mediation_network_mappings")

    /**
     * Persists the mappings to disk, replacing any prior content. Failures are logged at
     * WARNING and swallowed.
     */
    suspend fun saveMappings(mappings: Map<String, NetworkMapping>) {
        try {
            // Converts to the serializable form so the stored JSON stays independent of
            // NetworkMapping's own shape.
            val asSerializable =
                mappings.mapValues { (_, ids) ->
                    MediationNetworkMappingSerializable(ids.name, ids.aliases)
                }
            val json = gson.toJson(asSerializable)
            // Overwrites the whole key, so keys missing from mappings are dropped from storage.
            dataStore.edit { it[mappingsKey] = json }
            XMediatorLogger.debug(InitLogCategory.CATEGORY) { "Saved mediation names mappings to datastore. Content json is: $json" }
        } catch (e: Throwable) {
            XMediatorLogger.warning(InitLogCategory.CATEGORY) { "Failed to save mediation names mappings: $e" }
        }
    }

    /**
     * Reads the persisted mappings. Returns the empty map when nothing is stored.
     */
    suspend fun loadMappings(): Map<String, NetworkMapping> =
        dataStore
            .data
            .map { preferences ->
                preferences[mappingsKey]?.let { json ->
                    gson
                        .fromJson<Map<String, MediationNetworkMappingSerializable>>(
                            json,
                            object : TypeToken<Map<String, MediationNetworkMappingSerializable>>() {}.type,
                        ).mapValues { (_, ids) ->
                            NetworkMapping(ids.name, ids.aliases)
                        }
                }
            }.firstOrNull() ?: emptyMap()
}
