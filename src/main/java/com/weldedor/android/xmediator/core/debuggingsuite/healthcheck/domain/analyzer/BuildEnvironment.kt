/*
 * Two values that mark the host app's build type for health checks.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer

/** Whether the host app was built debuggable or for release. */
enum class BuildEnvironment {
    DEBUG,
    RELEASE,
}
