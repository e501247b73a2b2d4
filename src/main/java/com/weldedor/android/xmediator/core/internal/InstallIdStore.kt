/*
 * Supplies a persistent install identifier. A random UUID is created on first use and saved under
 * the preference key, then served from a companion-level cache that all instances share.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import java.util.UUID
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

/**
 * Provides and persists an install ID.
 */
internal class InstallIdStore(private val store: SettingsStore) : AdvertisingIdProvider {

    private val idGenerator: KeyProvider = KeyProvider {
        UUID.randomUUID().toString()
    }

    internal companion object {
        internal val ID_KEY: Preferences.Key<String> = stringPreferencesKey(name = "xifa")

        // Install ID kept in memory once it has been loaded or created.
        private var cachedId: String? = null
    }

    suspend fun clearCachedId() {
        // The key is removed before the cache is cleared, so the next load finds no stored id and
        // creates a fresh one.
        store.edit { it.remove(ID_KEY) }
        cachedId = null
    }

    override suspend fun loadOrCreateId(): String {
        // While an id is cached, the store is not read at all.
        cachedId?.let { return it }
        val id = store.data.map {
            it[ID_KEY]
        }.firstOrNull() ?: idGenerator.key.also { newId ->
            store.edit { it[ID_KEY] = newId }
        }
        cachedId = id
        return id
    }
}
