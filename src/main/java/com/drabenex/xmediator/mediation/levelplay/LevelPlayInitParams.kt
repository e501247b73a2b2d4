/*
 * Turns a loosely typed mediation parameter map into an immutable LevelPlayInitParams, or into an
 * InvalidConfiguration error when the app key is absent. createFrom reads each setting by its
 * string key. Some flags parse the value's text as a boolean, and others are switched on just by
 * their key being present. Two helpers derive the disabled adapter set and the custom user
 * properties, and Consent is built from the same map.
 */
package com.drabenex.xmediator.mediation.levelplay

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.ironsource.Consent

private const val APP_KEY = "app_key"
private const val VERBOSE = "verbose"
private const val TEST = "test"
private const val ADAPTER_USER_ID = "adapter_user_id"

private const val ADAPTER_USER_CUSTOM_PROPERTIES = "adapter_user_custom_properties"

private const val ADAPTERS_CAN_BE_DISABLED = "adapter_levelplay_adapters_can_be_disabled"

private const val INTEGRATION_TEST_SUITE = "adapter_levelplay_test_suite"
private const val INTERSTITIAL_RELOAD_DISABLED = "adapter_levelplay_reload_fullscreen_disabled"
private const val AUTOMATIC_REWARDED_DISABLED = "adapter_levelplay_auto_rewarded_disabled"
private const val DEBUG_LOGGING_DISABLED = "adapter_irs_debug_logs"
private const val PRICE_FLOOR = "_pf"
private const val NEW_REWARDED_API_DISABLED = "adapter_levelplay_new_rewarded_api_disabled"

private const val INVALID_AD_VALIDATION_DISABLED = "adapter_levelplay_invalid_ad_validation_disabled"
private const val USER_CUSTOM_PROPERTIES_ENABLED = "adapter_levelplay_user_custom_properties_enabled"
private const val USE_AD_FORMAT_IMPRESSION_DISABLED = "adapter_levelplay_use_ad_format_impression_disabled"
private const val AD_REUSE_ENABLED = "adapter_levelplay_ad_reuse_enabled"

/**
 * Every field is filled in by createFrom, so only userId, priceFloor and adaptersDisabled can be
 * null.
 */
internal data class LevelPlayInitParams(
    val verbose: Boolean,
    val appKey: String,
    val userId: String?,
    val enableIntegrationTestSuite: Boolean,
    val autoReloadFullscreenDisabled: Boolean,
    val automaticRewardedDisabled: Boolean,
    val enableDebugLogs: Boolean,
    val useNewRewardedAPI: Boolean,
    val consent: Consent,
    val priceFloor: Double?,
    val adaptersCanBeDisabled: Boolean,
    val adaptersDisabled: Set<String>?,
    val userCustomProperties: Map<String, Any>,
    val invalidAdValidationDisabled: Boolean,
    val useAdFormatImpressionCallback: Boolean,
    val adReuseEnabled: Boolean,
) {

    companion object {
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, LevelPlayInitParams> {
            // This is the only required setting; any non-null value is turned into text, and its
            // content is not checked.
            val appKey = params[APP_KEY]?.toString()
                ?: return error(AdapterLoadError.InvalidConfiguration)

            // toBoolean is true only for the text "true", ignoring case, so values such as "1" or
            // "yes" give false.
            val verbose = params[VERBOSE]?.toString()?.toBoolean() ?: false
            val test = params[TEST]?.toString()?.toBoolean() ?: false
            val userId = params[ADAPTER_USER_ID]?.toString()

            // Text that is not numeric, such as "abc", gives a null floor rather than an error.
            val customPriceFloor = params[PRICE_FLOOR]?.toString()?.toDoubleOrNull()

            val integrationTestSuiteEnabled = params[INTEGRATION_TEST_SUITE]?.toString()?.toBoolean() ?: false
            val interstitialAutoReloadDisabled = params[INTERSTITIAL_RELOAD_DISABLED]?.toString()?.toBoolean() ?: false
            val automaticRewardedDisabled = params[AUTOMATIC_REWARDED_DISABLED]?.toString()?.toBoolean() ?: false
            // A true value here becomes enableDebugLogs = true in the result.
            val debugLoggingDisabled = params[DEBUG_LOGGING_DISABLED]?.toString()?.toBoolean() ?: false
            val newRewardedApiDisabled = params[NEW_REWARDED_API_DISABLED]?.toString()?.toBoolean() ?: false
            // These flags test key presence only, so a key mapped to "false" or to null still
            // turns them on.
            val adaptersCanBeDisabled = params.containsKey(ADAPTERS_CAN_BE_DISABLED)
            // Test mode also turns invalid-ad validation off, whether or not its own key is
            // present.
            val invalidAdValidationDisabled = params.containsKey(INVALID_AD_VALIDATION_DISABLED) || test
            val useAdFormatImpressionDisabled = params.containsKey(USE_AD_FORMAT_IMPRESSION_DISABLED)
            val adReuseEnabled = params.containsKey(AD_REUSE_ENABLED)
            // The set is null, not empty, when adapter disabling is not allowed.
            val disabledAdapters = adaptersDisabled(params, adaptersCanBeDisabled)
            val userCustomProperties = getUserCustomProperties(params)

            // useNewRewardedAPI and useAdFormatImpressionCallback are inverted from their
            // "disabled" inputs, so both are true when their keys are absent.
            return success(
                LevelPlayInitParams(
                    verbose = verbose,
                    appKey = appKey,
                    userId = userId,
                    enableIntegrationTestSuite = integrationTestSuiteEnabled,
                    autoReloadFullscreenDisabled = interstitialAutoReloadDisabled,
                    automaticRewardedDisabled = automaticRewardedDisabled,
                    enableDebugLogs = debugLoggingDisabled,
                    useNewRewardedAPI = !newRewardedApiDisabled,
                    consent = Consent.createFrom(params),
                    priceFloor = customPriceFloor,
                    adaptersCanBeDisabled = adaptersCanBeDisabled,
                    adaptersDisabled = disabledAdapters,
                    userCustomProperties = userCustomProperties,
                    invalidAdValidationDisabled = invalidAdValidationDisabled,
                    useAdFormatImpressionCallback = !useAdFormatImpressionDisabled,
                    adReuseEnabled = adReuseEnabled
                )
            )
        }

        /**
         * Collects names from keys starting with adapter_levelplay_ and ignores their values. Each
         * key loses that prefix and a trailing _disabled, and any name that still holds an
         * underscore is dropped. For example, adapter_levelplay_abc_disabled gives "abc", while
         * adapter_levelplay_reload_fullscreen_disabled gives "reload_fullscreen" and is dropped.
         */
        private fun adaptersDisabled(params: Map<String, Any?>, adaptersCanBeDisabled: Boolean): Set<String>? =
            if (adaptersCanBeDisabled) {
                params
                    .filterKeys { it.startsWith("adapter_levelplay_") }
                    .mapKeys { it.key.removePrefix("adapter_levelplay_").removeSuffix("_disabled") }
                    .keys
                    .filter { it.contains("_").not() }
                    .toSet()
            } else {
                null
            }

        /**
         * Returns the properties only when the enabling key is present. A missing value or a
         * non-Map value gives an empty map, and the cast checks only that the value is a Map, not
         * the types of its entries.
         */
        private fun getUserCustomProperties(params: Map<String, Any?>): Map<String, Any> =
            if (params.containsKey(USER_CUSTOM_PROPERTIES_ENABLED)) {
                @Suppress("UNCHECKED_CAST")
                params[ADAPTER_USER_CUSTOM_PROPERTIES] as? Map<String, Any> ?: emptyMap()
            } else { emptyMap() }
    }

}
