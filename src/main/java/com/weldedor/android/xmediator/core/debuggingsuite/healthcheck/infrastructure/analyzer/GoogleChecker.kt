package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

/**
 * Defines an interface for checking Google-related dependencies.
 */
interface GoogleChecker {
    /**
     * Checks if the Google Ads dependency is present.
     */
    fun hasGoogleAdsDependency(): Boolean

    /**
     * Checks if a CMP dependency is present.
     */
    fun hasCMPDependency(): Boolean
}
