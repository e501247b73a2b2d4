/*
 * Receives a health check state through notifyIfNeeded; the implementation decides whether any
 * badge notification follows.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.badge

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckState

public interface HealthCheckBadgeNotifier {
    fun notifyIfNeeded(state: HealthCheckState)
}
