/*
 * Converts a loosely typed parameter map into an InitConfig for MAX initialization. Most flags are
 * set by a key's mere presence. String-valued keys use unchecked casts, so a non-String value
 * throws ClassCastException, while iep is read with a safe cast. As a side effect, the auto-retry
 * flags are written to InitConfig's shared fields on every call, even when the result is an error.
 * A missing or blank sdk_key yields InvalidConfiguration.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category

internal object MaxParamsReader {
    fun readInitConfig(
        params: Map<String, Any?>,
        adapterName: String,
        adapterVersion: String?,
        category: Category
    ): Either<AdapterLoadError, InitConfig> {
        val sdkKey = params["sdk_key"] as String?
        val adapterUserId = params["adapter_user_id"] as String?
        val isTest = (params["test"] as String?)?.toBoolean() ?: false
        val isVerbose = (params["verbose"] as String?)?.toBoolean() ?: false
        val fixBlackScreenAutoRefreshFix = params.containsKey("adapter_applovin_fix_black_screen")
        // The bypass key is honoured only when the category equals applovinTag.
        val bypassInitValidation =
            category == applovinTag && params.containsKey("adapter_applovin_bypass_init_validation")
        // "a, b ,c" gives {a, b, c}; empty entries are kept, so "a,," gives {a, ""}. A missing key
        // gives null.
        val adUnitsToPreinit =
            params["init_ad_units"]?.let { adUnits ->
                (adUnits as String).split(",").map { it.trim() }.toSet()
            }
        val adaptersCanBeDisabled = params.containsKey("adapter_max_adapters_can_be_disabled")
        val adaptersCanBeNoInitialized = params.containsKey("adapter_max_adapters_can_not_be_initialized")
        val initializationFlagDisabled = params.containsKey("use_sdk_initialized_flag_disabled") ||
            params.containsKey("adapter_max_use_sdk_initialized_flag_disabled")
        // Every key starting with adapter_max_ contributes, not just those ending in _disabled.
        // For example, adapter_max_x_disabled gives x, and the flag key
        // adapter_max_adapters_can_be_disabled itself gives adapters_can_be. The result is null
        // unless one of the two flags is present.
        val disableMaxAdaptersKeys =
            if (adaptersCanBeDisabled || adaptersCanBeNoInitialized)
                params.keys
                    .filter { it.startsWith("adapter_max_") }
                    .map { it.removePrefix("adapter_max_").removeSuffix("_disabled") }
                    .toSet()
            else null

        // "A, ,B" gives {A, B} because blank entries are dropped. The result is null when neither
        // flag is present or the key is missing.
        val disableAdapters =
            if (adaptersCanBeDisabled || adaptersCanBeNoInitialized)
                params["disable_adapters"]?.let {
                    (it as String)
                        .split(",")
                        .map { adapterName -> adapterName.trim() }
                        .filter(String::isNotEmpty)
                        .toSet()
                }
            else null
        val disabledB2bAdUnits = params["disabled_b2b_ad_units"] as String?
        val muteAds = params.containsKey("adapter_mute_ads")
        val creativeDebugger = params.containsKey("adapter_max_creative_debugger")
        // These shared fields are overwritten on each call, so the latest parameter map wins for
        // every later reader.
        InitConfig.disableAutoRetryInterstitial =
            params.containsKey("adapter_max_disable_auto_retries_itt")
        InitConfig.disableAutoRetryRewarded =
            params.containsKey("adapter_max_disable_auto_retries_rew")
        InitConfig.disableAutoRetryBanner = params.containsKey("adapter_max_disable_auto_retries_ban")
        InitConfig.disableAutoRetryPostbid =
            params.containsKey("adapter_max_disable_auto_retries_apo")
        InitConfig.disableAutoRetryNative = params.containsKey("adapter_max_disable_auto_retries_nat")
        // Only String-to-String pairs survive; a missing or non-map value yields an empty map.
        val extraParams = (params["iep"] as? Map<*, *>)?.let { extras ->
            extras
                .mapNotNull { (key, value) ->
                    if (key is String && value is String)
                        key to value
                    else
                        null
                }
                .toMap()
        } ?: emptyMap()

        // This check runs after the shared auto-retry fields have already been updated.
        if (sdkKey.isNullOrBlank())
            return error(AdapterLoadError.InvalidConfiguration)

        return success(
            InitConfig(
                sdkKey = sdkKey,
                userId = adapterUserId,
                testMode = isTest,
                verboseLogging = isVerbose,
                mediationProvider = adapterName,
                pluginVersion = adapterVersion,
                adUnitIds = adUnitsToPreinit,
                logTag = category,
                blackScreenFixes = fixBlackScreenAutoRefreshFix,
                skipReinitCheck = bypassInitValidation,
                muted = muteAds,
                blockingEnabled = adaptersCanBeDisabled,
                blockingOverride = adaptersCanBeNoInitialized,
                disabledNetworks = disableMaxAdaptersKeys,
                disabledAdapterClasses = disableAdapters,
                skipInit = initializationFlagDisabled,
                disabledB2bAdUnitIds = disabledB2bAdUnits,
                creativeDebugger = creativeDebugger,
                extraParams = extraParams,
            )
        )
    }
}
