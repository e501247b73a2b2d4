/*
 * Configures and initializes the AppLovin SDK for the mediation adapter, and forwards user ids,
 * app events and privacy consent to it. initialize applies settings and reports the SDK's state
 * without starting it. initializeWithLock stores the config and runs the SDK's own initialize
 * under a mutex, suspending until its completion callback. Both entry points first reject a config
 * whose SDK key or mediation provider differs from the stored currentConfig. The mutable fields
 * are shared across these calls, so the tag and flags seen by later calls depend on what ran
 * before.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.drabenex.xmediator.core.api.entities.AppEvent
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal object AppLovinSdkManager {

    /**
     * Serializes initializeSdk calls so two callers never run the SDK initialize at the same time.
     * It does not skip initialization that has already completed.
     */
    private val initMutex = Mutex()
    /**
     * Becomes true only inside the SDK completion callback. It limits the disabled B2B ids to the
     * period before that callback, and it lets initialize detect an SDK that reports itself
     * initialized without that callback.
     */
    private var sdkInitialized = false
    /**
     * Replaced by config.logTag on every initialize call, so setUserId and trackEvent log under
     * the most recently set tag.
     */
    private var logTag = Category.applovinTag
    @JvmField
    var currentConfig: InitConfig? = null

    internal suspend fun initializeWithLock(
        context: Context,
        config: InitConfig,
    ): Either<AdapterLoadError, Unit> {
        // The check runs before currentConfig is replaced, so the new config is compared with the
        // previous one.
        val error = checkReinitialization(config)
        if (error != null) return error.error()

        // Stored before the lock is taken, so a concurrent caller with a different key is rejected
        // even while the first init is still pending.
        currentConfig = config
        return initMutex.withLock {
            initializeSdk(context, config)
        }
    }

    /**
     * Returns the SDK's own isInitialized, not sdkInitialized, and never starts initialization
     * itself.
     */
    internal fun initialize(config: InitConfig, context: Context): Either<AdapterLoadError, Boolean> {
        val error = checkReinitialization(config)
        if (error != null) return error.error()

        logTag = config.logTag

        val sdk = AppLovinSdk.getInstance(context)
        applySettings(sdk, config)

        // With skipInit the internal flag is returned and the mismatch checks below are skipped.
        if (config.skipInit) return success(sdkInitialized)
        // For example, if the SDK already holds key A and config.sdkKey is B, only a warning is
        // logged and A stays in effect.
        if (sdk.sdkKey != null && sdk.sdkKey != config.sdkKey) {
            XMediatorLogger.warning(logTag, message = { keyMismatchMessage(sdk, config) })
        }
        if (!sdkInitialized && sdk.isInitialized) {
            XMediatorLogger.warning(logTag, message = { outsideInitMessage() })
        }

        return success(sdk.isInitialized)
    }

    private fun applySettings(sdk: AppLovinSdk, config: InitConfig) {
        if (config.blackScreenFixes) {
            sdk.settings.setExtraParameter("enable_black_screen_fixes", true.toString())
        }
        // Once the completion callback has set sdkInitialized, later calls no longer send the
        // disabled B2B list.
        if (!sdkInitialized) {
            config.disabledB2bAdUnitIds?.let {
                XMediatorLogger.debug(config.logTag, message = { disableB2bMessage(config) })
                sdk.settings.setExtraParameter("disable_b2b_ad_unit_ids", it)
            }
        }
        // An empty map is skipped entirely, with no log line.
        config.extraParams.takeIf { it.isNotEmpty() }?.let {
            XMediatorLogger.debug(config.logTag, message = { extraParamsMessage(it) })
            it.forEach { (key, value) -> sdk.settings.setExtraParameter(key, value) }
        }
        // Test mode turns the creative debugger on whatever the creativeDebugger value is.
        sdk.settings.isCreativeDebuggerEnabled = config.testMode || config.creativeDebugger
        sdk.settings.setVerboseLogging(config.verboseLogging)
        sdk.settings.isMuted = config.muted
        sdk.settings.setShouldFailAdDisplayIfDontKeepActivitiesIsEnabled(false)
        // A null userId leaves any identifier already set untouched.
        config.userId?.let {
            sdk.settings.userIdentifier = it
        }
    }

    /**
     * This path only resumes with success, once the callback runs; no error value is produced
     * here.
     */
    private suspend fun initializeSdk(context: Context, config: InitConfig): Either<AdapterLoadError, Unit> {
        XMediatorLogger.debug(config.logTag, message = { initializingMessage() })
        val initConfig = buildInitConfiguration(context, config)

        val sdk = AppLovinSdk.getInstance(context)
        // elapsedRealtime is monotonic, so wall-clock changes during init do not distort the
        // measured latency.
        val startTime = SystemClock.elapsedRealtime()

        return wrapCallback { continuation ->
            sdk.initialize(initConfig) {
                // Set first in the callback, so the flag is already true when the remaining
                // callback steps run.
                sdkInitialized = true
                reportInitLatency(startTime)
                XMediatorLogger.info(config.logTag, message = { initializedMessage(sdk, it) })
                checkCountryCode(it, config.logTag)
                AppLovinAdapterBlocker.verifyBlocks(context.classLoader)
                continuation.resume(success(Unit))
            }
        }
    }

    private fun reportInitLatency(startTime: Long) {
        // For example, a start of 1000 and a callback at 1350 log
        // {"mediator":"Max","init_latency":350}.
        val latency = SystemClock.elapsedRealtime() - startTime
        XMediatorLogger.info(Category("NW-MAX-METRICS"), message = { initLatencyMessage(latency) })
    }

    /**
     * Declared suspend only because fetching the test device id may switch to the IO dispatcher.
     */
    private suspend fun buildInitConfiguration(context: Context, config: InitConfig): AppLovinSdkInitializationConfiguration =
        AppLovinSdkInitializationConfiguration.builder(config.sdkKey)
            .setMediationProvider(config.mediationProvider)
            .setTestDeviceAdvertisingIds(fetchTestDeviceIds(context, config.testMode))
            .apply { config.pluginVersion?.let { setPluginVersion(it) } }
            .apply {
                // When adUnitIds is null, the builder is left without ad unit ids.
                config.adUnitIds?.let {
                    XMediatorLogger.debug(config.logTag, message = { adUnitsMessage(config) })
                    setAdUnitIds(it.toList())
                }
            }
            .build()

    suspend fun fetchTestDeviceIds(context: Context, testMode: Boolean): List<String> {
        // In test mode the result is a one-element list holding the fetched advertising id.
        // Otherwise nothing is fetched and the list is empty.
        return if (testMode) listOf(withContext(Dispatchers.IO) { AdvertisingIdFetcher(context).fetch() }) else emptyList()
    }

    private fun checkCountryCode(sdk: AppLovinSdkConfiguration, logTag: Category) {
        // Warns only when the country code is empty, and uses a separate message when the user
        // geography is also UNKNOWN.
        if (sdk.countryCode.isEmpty()) {
            when (sdk.consentFlowUserGeography) {
                AppLovinSdkConfiguration.ConsentFlowUserGeography.UNKNOWN ->
                    XMediatorLogger.warning(logTag, message = { unknownGeographyMessage() })
                else -> XMediatorLogger.warning(logTag, message = { emptyCountryCodeMessage() })
            }
        }
    }

    private fun checkReinitialization(config: InitConfig): AdapterLoadError.ReInitialization? {
        if (config.skipReinitCheck) return null
        // The first call, where currentConfig is null, always passes. Later calls must match both
        // sdkKey and mediationProvider, and every other field may differ.
        if (currentConfig != null && currentConfig?.sdkKey != config.sdkKey) return AdapterLoadError.ReInitialization
        if (currentConfig != null && currentConfig?.mediationProvider != config.mediationProvider) return AdapterLoadError.ReInitialization
        return null
    }

    internal fun setUserId(activity: Activity, userId: String) {
        XMediatorLogger.debug(logTag, message = { userIdMessage(userId) })
        val sdk = AppLovinSdk.getInstance(activity)
        sdk.settings.userIdentifier = userId
    }

    fun trackEvent(event: AppEvent, activity: Activity) {
        val properties = event.properties?.all

        // When enabled, only values of supported types are kept, converted to strings
        @Suppress("UNCHECKED_CAST")
        val parameters: Map<String, String>? = if (AdapterFeatureFlags.eventParamsAsString) {
            // Values of other types, such as Float or nested collections, are dropped. For
            // example, {"lvl":3,"r":1.5f} becomes {"lvl":"3"}.
            properties?.mapNotNull { (key, value) ->
                val stringValue = when (value) {
                    is Boolean -> value.toString()
                    is Int -> value.toString()
                    is Long -> value.toString()
                    is Double -> value.toString()
                    is String -> value
                    else -> null
                }
                stringValue?.let { key to it }
            }?.toMap()
        } else {
            // With the flag off, properties are passed on as they are, without per-value
            // conversion.
            properties as Map<String, String>?
        }

        XMediatorLogger.debug(logTag, message = { trackEvent2Message(event, parameters) })
        val sdk = AppLovinSdk.getInstance(activity)

        // Null and empty parameters both use the name-only overload.
        if (parameters.isNullOrEmpty()) {
            sdk.eventService.trackEvent(event.name)
        } else {
            sdk.eventService.trackEvent(event.name, parameters)
        }
    }

    internal fun applyPrivacySettings(consentMap: Map<String, Any?>, context: Context, logTag: Category) {
        ConsentHelper.applyConsent(consentMap, context, logTag.value)
        // Applied only when the value is a Boolean. A missing key or a value of another type
        // leaves the setting unchanged.
        val doNotSell = consentMap["com_drabenex_xmediator_do_not_sell"] as? Boolean
        doNotSell?.let {
            XMediatorLogger.debug(logTag, message = { doNotSellMessage(doNotSell) })
            AppLovinPrivacySettings.setDoNotSell(it, context)
        }
    }

    private fun doNotSellMessage(doNotSell: Boolean) = "Setting setDoNotSell with value: $doNotSell"

    internal fun checkChildDirected(consentMap: Map<String, Any?>): Either<AdapterLoadError, Unit> =
        when (consentMap["com_weldedor_xmediator_is_child_directed"]?.toString()?.toBoolean()) {
            true -> AdapterLoadError.RequestFailed(
                100200,
                "coppa_not_supported",
                "Is child directed set to true but not supported by the network",
            ).error()

            else -> success(Unit)
        }

    private fun outsideInitMessage() = "Sdk was possibly initialized outside of X3M."

    private fun keyMismatchMessage(sdk: AppLovinSdk, config: InitConfig) =
        "Sdk was initialized with key: ${sdk.sdkKey} so current key: ${config.sdkKey} will not be used."

    private fun userIdMessage(userId: String) = "Updating user id to: $userId"

    /**
     * Null parameters print as "null" and an empty map prints as "empty".
     */
    private fun trackEvent2Message(event: AppEvent, parameters: Map<String, String>?) =
        "track app event: ${event.name}, params: ${parameters?.ifEmpty { "empty" }}"

    private fun initializingMessage() = "Init Applovin Sdk"

    private fun unknownGeographyMessage() =
        "Country code EMPTY and consentFlowUserGeography UNKNOWN (likely network failure during init)"

    private fun emptyCountryCodeMessage() = "Country code EMPTY (possible network failure during init)"

    /**
     * Formatted as a JSON object so the metrics category carries machine-readable latency.
     */
    private fun initLatencyMessage(latency: Long) = "{\"mediator\":\"Max\",\"init_latency\":$latency}"

    private fun extraParamsMessage(extraParams: Map<String, String>) = "Set extra params $extraParams"

    private fun adUnitsMessage(config: InitConfig) = "Init ad units: ${config.adUnitIds}"

    private fun disableB2bMessage(config: InitConfig) = "Disabling B2B ad units: ${config.disabledB2bAdUnitIds}"

    private fun initializedMessage(sdk: AppLovinSdk, configuration: AppLovinSdkConfiguration) =
        "Applovin Sdk initialized with config: sdkVersion=${AppLovinSdk.VERSION}, isInitialized=" +
            "${sdk.isInitialized}, enabledAmazonAdUnitIds=${configuration.enabledAmazonAdUnitIds}" +
            ", countryCode=${configuration.countryCode}, testMode=${configuration.isTestModeEnabled}" +
            ", consentFlowUserGeography=${configuration.consentFlowUserGeography}"
}
