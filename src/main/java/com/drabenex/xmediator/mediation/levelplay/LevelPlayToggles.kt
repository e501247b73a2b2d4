package com.drabenex.xmediator.mediation.levelplay

import android.content.Context

/**
 * Configuration toggles for the LevelPlay adapter, resolved via [readFrom].
 */
internal object LevelPlayToggles {

    /** When true, the integration test suite is enabled. */
    var enableIntegrationTestSuite: Boolean = false
        private set

    /** When true, invalid ad validation is enabled. */
    var invalidAdValidationEnabled: Boolean = true
        private set

    /** When true, the ad-format impression callback is used. */
    var useAdFormatImpressionCallback: Boolean = true
        private set

    /** When true, ad reuse is enabled. */
    var adReuseEnabled: Boolean = false
        private set

    /**
     * Reads toggle values from [initParams] and persisted preferences, and stores them in this object.
     */
    fun readFrom(initParams: LevelPlayInitParams, context: Context) {
        // Either source can enable the test suite; the persisted flag turns it on even when
        // initParams does not.
        enableIntegrationTestSuite = initParams.enableIntegrationTestSuite || LevelPlayAdapterPrefs.isTestSuiteFlagSet(context)
        // Inverts the disable flag so validation stays on unless it is explicitly disabled.
        invalidAdValidationEnabled = !initParams.invalidAdValidationDisabled
        useAdFormatImpressionCallback = initParams.useAdFormatImpressionCallback
        adReuseEnabled = initParams.adReuseEnabled
    }
}
