/*
 * Keeps a saved list of hosts and a current host in a preferences store. saveHosts writes the list
 * as one JSON string, and getHosts parses it back. saveCurrentHost writes the current host as a
 * plain string, which getBaseUrl observes. Both writes catch and log any exception, so callers get
 * no signal that a save failed.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

internal class HostRepository(internal val dataStore: SettingsStore) {

    /**
     * These key names locate stored data; renaming one leaves values saved under the old name
     * unread. CurrentHostEmitter reads currentHostKey as well.
     */
    companion object {
        internal val savedHostsKey = stringPreferencesKey("x3m_saved_hosts")
        internal val currentHostKey = stringPreferencesKey("x3m_current_host")
    }

    internal val gson = Gson()

    /** The stored current host, null until one is saved; HostSwitcher takes it as its base URL. */
    fun getBaseUrl(): Flow<String?> = dataStore.data.map { preferences -> preferences[currentHostKey] }

    /**
     * Returns null when no list was ever saved, with nothing logged, or when the stored JSON
     * cannot be parsed, logged as an error. Once a stored string exists, the debug log shows the
     * result either way.
     */
    fun getHosts(): List<String>? {
        // runBlocking makes the calling thread wait for the store's first snapshot, even though
        // the rest of this class suspends instead.
        return runBlocking {
            dataStore.data.map { preferences ->
                preferences[savedHostsKey]
            }.first()
        }?.let { jsonHostList ->
            var result: List<String>? = null
            try {
                // The token supplies the full generic list type to Gson, which a plain class
                // reference could not carry.
                val turnsType = HostListTypeToken().type
                result = gson.fromJson(jsonHostList, turnsType)
            } catch (e: Exception) {
                XMediatorLogger.error(Category(HostsLogTags.TAG)) {
                    retrieveHostsErrorMessage()
                }
            }

            XMediatorLogger.debug(Category(HostsLogTags.TAG)) {
                hostsLogMessage(result)
            }

            result

        }
    }

    suspend fun saveHosts(items: ArrayList<String>) {
        try {
            dataStore.edit { settings ->
                settings[savedHostsKey] = gson.toJson(items)
            }
        } catch (e: Exception) {
            XMediatorLogger.error(Category.dataStore) {
                saveHostsErrorMessage()
            }

            XMediatorLogger.debug(Category.dataStore) {
                hostsSaveExceptionMessage(e)
            }
        }
    }

    suspend fun saveCurrentHost(host: String) {
        try {
            dataStore.edit { settings ->
                settings[currentHostKey] = host
            }
        } catch (e: Exception) {
            XMediatorLogger.error(Category.dataStore) {
                saveCurrentHostErrorMessage()
            }

            XMediatorLogger.debug(Category.dataStore) {
                currentHostExceptionMessage(e)
            }
        }
    }

    private fun retrieveHostsErrorMessage(): String {
        return "An error occurred while retreiving hosts"
    }

    private fun saveHostsErrorMessage(): String {
        return "An error occurred while saving hosts in repository"
    }

    private fun saveCurrentHostErrorMessage(): String {
        return "An error occurred while saving current host in repository"
    }

    private fun currentHostExceptionMessage(e: Exception): String {
        return "exception: ${e.message}"
    }

    private fun hostsLogMessage(result: List<String>?): String {
        return "get all hosts: $result"
    }

    private fun hostsSaveExceptionMessage(e: Exception): String {
        return "exception: ${e.message}"
    }
}
