/*
 * Acts as a DataStore edit action that writes a segmentation configuration into preferences as a
 * single JSON string under SegmentationConfigStore.configKey. It copies the five configuration
 * fields into a SegmentationConfigDto and serializes that DTO with the store's Gson instance.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class ConfigurationSaveLambda(
    private val preferencesStore: SegmentationConfigStore,
    private val configuration: SegmentationSessionConfiguration
): suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(preferences: MutablePreferences) {
        try {
            XMediatorLogger.debug(Category.segmentation) { "Will save configuration: $configuration" }
            preferences[SegmentationConfigStore.configKey] =
                preferencesStore.gson.toJson(
                    SegmentationConfigDto(
                        configuration.maxRecords,
                        configuration.maxRetentionTimeSeconds,
                        configuration.reportTimeframesSeconds,
                        configuration.reportLastSessions,
                        configuration.intervalUpdateTimeMs
                    )
                )
        } catch (e: Exception) {
            // An exception thrown while serializing or assigning is logged as a warning and
            // swallowed, so the key is left as it was and the caller is not told.
            XMediatorLogger.warning(Category.segmentation) { "Could not save configuration: ${e.message}" }
        }
    }
}
