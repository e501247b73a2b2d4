/*
 * Backs SelectedNetworkRepository with a single string key in a Preferences DataStore, so the
 * selection survives app restarts.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.infrastructure

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Keeps the network selected for in-app testing in the debugging suite DataStore, across sessions. */
internal class DataStoreSelectedNetworkRepository(
    private val dataStore: DataStore<Preferences>,
) : SelectedNetworkRepository {

    /**
     * Emits on every DataStore change, and emits null whenever the key is absent.
     */
    override val selectedNetwork: Flow<String?> = dataStore.data.map { it[SELECTED_NETWORK_KEY] }

    override suspend fun save(networkName: String) {
        // edit applies the write as an atomic transaction and suspends until it is persisted.
        dataStore.edit { it[SELECTED_NETWORK_KEY] = networkName }
    }

    override suspend fun clear() {
        // Removing the key is what makes selectedNetwork emit null again.
        dataStore.edit { it.remove(SELECTED_NETWORK_KEY) }
    }

    private companion object {
        /**
         * Renaming this key would leave selections stored under the old name unread.
         */
        val SELECTED_NETWORK_KEY = stringPreferencesKey("in_app_testing_selected_network")
    }
}
