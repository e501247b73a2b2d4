/*
 * Keeps the user's choice on automatic badging, observable as a StateFlow and changed through a
 * suspending setter.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository

import kotlinx.coroutines.flow.StateFlow

interface HealthCheckSettingsRepository {
    val autoBadgeEnabledByUser: StateFlow<Boolean>
    suspend fun setAutoBadgeEnabledByUser(enabled: Boolean)
}
