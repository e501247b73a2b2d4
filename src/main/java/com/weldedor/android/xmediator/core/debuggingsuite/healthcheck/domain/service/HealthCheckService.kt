/*
 * Defines what callers can observe about the health check as cold-or-hot `Flow`s, plus one
 * suspending setter for the user's auto-badge preference.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.service

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckState
import kotlinx.coroutines.flow.Flow

interface HealthCheckService {
    fun isHealthCheckEnabled(): Flow<Boolean>

    fun isAutoBadgeEnabledByUser(): Flow<Boolean>

    suspend fun setAutoBadgeEnabledByUser(enabled: Boolean)

    fun isAutoBadgeOptionVisible(): Flow<Boolean>

    fun observeState(): Flow<HealthCheckState>
}
