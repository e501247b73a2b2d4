/*
 * Used as a preferences edit block, it stores the config as JSON under configKey and stamps
 * timeKey with the clock's current time.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences

class PersistConfigLambda(
    private val state: DiskCacheStore,
    private val config: InitResponse2,
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        // the stored copy leaves out the transient data
        prefs[state.configKey] = state.gson.toJson(config.copy(transientData = null))
        prefs[state.timeKey] = state.clock.now()
    }
}
