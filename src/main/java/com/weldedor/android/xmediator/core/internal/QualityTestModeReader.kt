/*
 * Reads whether ad quality test mode is forced from the data store's first preferences snapshot; a
 * missing snapshot or missing key yields false.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.booleanPreferencesKey
import kotlinx.coroutines.flow.firstOrNull

@Suppress("SuspendFunction")
internal class QualityTestModeReader(
    val dataStore: SafeDataStore,
) : AdQualityDelegate {

    override suspend fun isTestModeForced(): Boolean =
        dataStore.data.firstOrNull()?.get(testModeForcedKey) ?: false

    companion object {
        val testModeForcedKey = booleanPreferencesKey("x3m_ad_quality_test_mode_forced")
    }
}
