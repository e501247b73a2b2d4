package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer

/**
 * Exposes the build environment to health check analyzers.
 */
internal interface BuildChecker {
    val environment: BuildEnvironment
}
