/*
 * Persists the segmentation session configuration as a JSON string under a single preferences key.
 * loadConfig reads the first value of the data flow and parses it with Gson into a DTO that is
 * converted to the configuration. Any missing or unreadable value falls back to the default. write
 * hands the edit to a save lambda bound to this store.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.logging.Category
import com.google.gson.Gson
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

internal class SegmentationConfigStore(
    private val dataStore: SafeDataStore,
    internal val gson: Gson,
) : ConfigReader {
    override suspend fun loadConfig(): SegmentationSessionConfiguration {
        XMediatorLogger.debug(Category.SESSION) { "Reading configuration..." }
        // Gives null when the key is absent or the flow emits nothing.
        val rawConfigJson = dataStore.data
            .map { it[configKey] }
            .firstOrNull()
        // Both the missing-key case and a parse or conversion exception end in DEFAULT. Only the
        // exception is logged, as a warning.
        return rawConfigJson?.let {
            try {
                gson.fromJson(rawConfigJson, SegmentationConfigDto::class.java).toSegmentationSessionConfiguration()
            } catch (error: Exception) {
                XMediatorLogger.warning(Category.SESSION) { "Could not read configuration: ${error.message}" }
                null
            }
        } ?: SegmentationSessionConfiguration.DEFAULT
    }

    /** Stores the settings' segmentation configuration, which later reads give. */
    override suspend fun write(configuration: SegmentationSessionConfiguration) {
        dataStore.edit(ConfigurationSaveLambda(this, configuration))
    }

    internal companion object {
        /**
         * Renaming this key would leave previously stored configurations unread, and loads would
         * return DEFAULT.
         */
        val configKey: Preferences.Key<String> = stringPreferencesKey(name = "x3m_segmentation_session_config")
    }
}
