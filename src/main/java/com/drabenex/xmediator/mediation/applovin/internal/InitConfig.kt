/*
 * Holds immutable AppLovin SDK settings together with process-wide switches. Each instance carries
 * its own values, while the companion's retry flags belong to no instance and keep the last values
 * written, false by default.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * The AppLovin SDK settings read from a network's server params (MaxParamsReader), as the SDK
 * manager and the adapter blocker use them; the companion holds the per-format switches that every
 * read writes.
 */
data class InitConfig(
    val sdkKey: String,
    val userId: String?,
    val testMode: Boolean,
    val verboseLogging: Boolean,
    val mediationProvider: String,
    val pluginVersion: String?,
    val adUnitIds: Set<String>?,
    val logTag: Category,
    val blackScreenFixes: Boolean,
    val skipReinitCheck: Boolean,
    val muted: Boolean,
    val blockingEnabled: Boolean,
    val blockingOverride: Boolean,
    val disabledNetworks: Set<String>?,
    val disabledAdapterClasses: Set<String>?,
    val skipInit: Boolean,
    val disabledB2bAdUnitIds: String?,
    val creativeDebugger: Boolean,
    val extraParams: Map<String, String>,
    @JvmField val invalidAdValidationDisabled: Boolean = false,
) {
    /**
     * These flags are shared by every InitConfig in the process. Copying or comparing instances
     * ignores them, since data class members come only from the constructor.
     */
    companion object {
        var disableAutoRetryInterstitial = false
        var disableAutoRetryRewarded = false
        var disableAutoRetryBanner = false
        var disableAutoRetryPostbid = false
        var disableAutoRetryNative = false
    }
}
