/*
 * Because it is Serializable, a severity can go into a Bundle or an Intent extra. The values run
 * from most to least serious.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository

import java.io.Serializable

/** How serious a health check issue is: blocking, recommended or informative. */
enum class HealthCheckIssueSeverity : Serializable {
    CRITICAL,
    WARNING,
    INFO,
}
