/*
 * Detects optional modules at runtime by asking the class loader for known class names, and treats
 * ClassNotFoundException as absence.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

class DefaultGoogleChecker : GoogleChecker {
    /**
     * Either of the two UMP provider classes is enough; the second is tried only when the first is
     * missing.
     */
    override fun hasCMPDependency(): Boolean {
        try {
            Class.forName("com.weldedor.xmediator.tools.ump.XMediatorGoogleUMPStandaloneCMPProvider")
            return true
        } catch (_: ClassNotFoundException) {
        }

        try {
            Class.forName("com.drabenex.xmediator.mediation.google_ads.XMediatorGoogleUMPCMPProvider")
            return true
        } catch (_: ClassNotFoundException) {
        }

        return false
    }

    override fun hasGoogleAdsDependency(): Boolean {
        return try {
            Class.forName("com.drabenex.xmediator.mediation.google_ads.XMediatorGoogleAdsMediationNetwork")
            true
        } catch (_: ClassNotFoundException) {
            false
        }
    }
}
