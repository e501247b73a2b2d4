/*
 * Stores a remote config map as one JSON string under a single preferences key and reads single
 * entries back as typed values. saveConfig replaces the whole stored string on each call.
 * getConfig parses the latest snapshot and converts only the requested entry. Errors on either
 * path are logged and swallowed, so callers never see an exception, and a failed read returns
 * null.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.Gson
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

internal class RemoteConfigRepository(
    private val dataStore: SafeDataStore,
) : ConfigSource3 {

    private val gson = Gson()

    /**
     * Gson writes a null config as the JSON text null. A later getConfig cannot cast that to a
     * map, so it logs an error and returns null.
     */
    suspend fun saveConfig(config: Map<String, Any?>?) {
        try {
            dataStore.edit { preferences ->
                val jsonString = gson.toJson(config)
                preferences[remoteConfigKey] = jsonString
            }
        } catch (e: Exception) {
            XMediatorLogger.error(Category(HostsLogTags.TAG)) { savingErrorMessage() }
            XMediatorLogger.debug(Category(HostsLogTags.TAG)) { e.exceptionMessage() }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun <T> getConfig(key: String, type: Class<T>): T? {
        // firstOrNull reads the current snapshot once instead of collecting the flow forever. The
        // result is null when nothing has been saved.
        val jsonString = dataStore.data.map { preferences ->
            preferences[remoteConfigKey]
        }.firstOrNull()

        return if (jsonString != null) {
            try {
                // We turn the value back to JSON because it's stored as Any
                // Then we have to convert the JSON to the specified [type]
                val map = gson.fromJson(jsonString, Map::class.java) as Map<String, Any?>
                // Example: with stored {"host":"a"} and type String, map["host"] becomes "\"a\""
                // and is then read as "a". A missing key serialises to "null", which gives a null
                // result without an error.
                val valueAsJson = gson.toJson(map[key])
                gson.fromJson(valueAsJson, type)
            } catch (e: Exception) {
                XMediatorLogger.error(Category(HostsLogTags.TAG)) { retrievalErrorMessage(key) }
                XMediatorLogger.debug(Category(HostsLogTags.TAG)) { e.exceptionMessage() }
                null
            }
        } else {
            null
        }
    }

    companion object {
        private val remoteConfigKey = stringPreferencesKey("remoteConfig")
        private fun savingErrorMessage(): String {
            return "An error occurred while saving remote config in repository"
        }
        private fun retrievalErrorMessage(key: String) = "An error occurred while retreiving config $key"
        private fun Exception.exceptionMessage() = "exception: $message"
    }
}
