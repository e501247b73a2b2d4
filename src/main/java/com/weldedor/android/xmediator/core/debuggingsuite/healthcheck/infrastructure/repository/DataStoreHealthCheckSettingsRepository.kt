/*
 * Keeps the user's auto-badge preference as an in-memory StateFlow backed by a DataStore boolean
 * that is stored only when the badge is disabled. The flow starts at the default true. An init
 * coroutine then replaces it with the stored value once the first preferences snapshot loads.
 * Writes update the flow first and then persist the change.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.repository

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckSettingsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class DataStoreHealthCheckSettingsRepository(
    private val dataStore: DataStore<Preferences>,
    coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO),
) : HealthCheckSettingsRepository {

    private val mutableAutoBadgeEnabled = MutableStateFlow(DEFAULT_AUTO_BADGE_ENABLED_BY_USER)

    override val autoBadgeEnabledByUser: StateFlow<Boolean> = mutableAutoBadgeEnabled.asStateFlow()

    init {
        coroutineScope.launch {
            val preferences = dataStore.data.first()
            // The stored flag is inverted, so a missing key or a stored false both yield enabled.
            mutableAutoBadgeEnabled.value = !(preferences[AUTO_BADGE_DISABLED_BY_USER_KEY] ?: false)
        }
    }

    override suspend fun setAutoBadgeEnabledByUser(enabled: Boolean) {
        // The flow is set before the suspending edit, so observers see the new value while the
        // write is still pending.
        mutableAutoBadgeEnabled.value = enabled
        dataStore.edit { preferences ->
            if (enabled) {
                // Enabling removes the key rather than storing false, so only the disabled state
                // ever exists on disk.
                preferences.remove(AUTO_BADGE_DISABLED_BY_USER_KEY)
            } else {
                preferences[AUTO_BADGE_DISABLED_BY_USER_KEY] = true
            }
        }
    }

    private companion object {
        const val DEFAULT_AUTO_BADGE_ENABLED_BY_USER = true
        val AUTO_BADGE_DISABLED_BY_USER_KEY = booleanPreferencesKey("x3m_health_check_auto_badge_disabled")
    }
}
