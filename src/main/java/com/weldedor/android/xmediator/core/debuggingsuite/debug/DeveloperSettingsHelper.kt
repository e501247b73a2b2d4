/*
 * Keeps developer-only debugging settings in one object and mirrors each one into a Preferences
 * DataStore: ad simulation on/off and its load parameters, a tri-state test-mode override, a fake
 * country code and the memory monitor switch. Setters change in-memory state or the memory monitor
 * on the caller's thread, when they touch either, and then write to DataStore in a fire-and-forget
 * IO coroutine. Nothing is persisted until setDataStore supplies a store. The init functions are
 * suspend functions that each read one snapshot back into memory. The open methods call optional
 * adapter helpers through reflection and log a warning when a class or method cannot be reached.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.debug

import android.app.Activity
import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

object DeveloperSettingsHelper {

    /**
     * Every writer goes through dataStore?.edit, so until setDataStore runs, each edit block, and
     * the log call inside it, is skipped. The in-memory changes made before the launch still take
     * effect.
     */
    private var dataStore: DataStore<Preferences>? = null
    /**
     * Holds the current simulation parameters under snake_case names, always as strings. It is a
     * concurrent map because saveAdSimulationLoadParams and clearAdSimulationLoadParams write it
     * on the caller's thread, while initAdSimulation writes it from a coroutine.
     */
    private val adSimulationLoadParams = ConcurrentHashMap<String, String>()
    /**
     * Stored as an Int rather than a Boolean so that three states fit: 1 means true, 0 means
     * false, and an absent key means null. It is internal so that code elsewhere in the module can
     * read the same key.
     */
    internal val X3M_OVERRIDE_TEST_MODE_KEY = intPreferencesKey("x3m_override_test_mode")

    /**
     * When present, the stored value is always uppercase, because setFakeCountryCode uppercases it
     * before writing. An empty or null code removes the key rather than storing a blank.
     */
    private val CUSTOM_COUNTRY_CODE_PREF_KEY = stringPreferencesKey("x3m_fake_country_code")
    private val AD_SIMULATION_ENABLED_PREF_KEY = booleanPreferencesKey("x3m_ad_simulation_enabled")

    /**
     * Memory monitor preference key
     */
    private val MEMORY_MONITOR_ENABLED_PREF_KEY = booleanPreferencesKey("x3m_memory_monitor_enabled")
    /**
     * Ad simulation load parameter keys
     */
    private val AD_SIMULATION_LOAD_TIME_KEY = stringPreferencesKey("x3m_ad_simulation_load_time")
    /**
     * Every simulation key stores a String, including the numeric times and codes and the
     * develop-mode flag. This matches the map's string values, so initAdSimulation copies them
     * without parsing. Each key pairs with one map name in saveAdSimulationLoadParams and
     * initAdSimulation.
     */
    private val AD_SIMULATION_EXPIRATION_TIME_KEY =
        stringPreferencesKey("x3m_ad_simulation_expiration_time")
    private val AD_SIMULATION_OPEN_TIME_KEY = stringPreferencesKey("x3m_ad_simulation_open_time")
    private val AD_SIMULATION_SHOW_TIME_KEY = stringPreferencesKey("x3m_ad_simulation_show_time")
    private val AD_SIMULATION_IMPRESSION_TIME_KEY =
        stringPreferencesKey("x3m_ad_simulation_impression_time")
    private val AD_SIMULATION_CLICK_TIME_KEY = stringPreferencesKey("x3m_ad_simulation_click_time")
    private val AD_SIMULATION_CLOSE_TIME_KEY = stringPreferencesKey("x3m_ad_simulation_close_time")
    private val AD_SIMULATION_REWARD_TIME_KEY = stringPreferencesKey("x3m_ad_simulation_reward_time")
    private val AD_SIMULATION_EXCEPTION_TIME_KEY =
        stringPreferencesKey("x3m_ad_simulation_exception_time")
    private val AD_SIMULATION_LOAD_ERROR_CODE_KEY =
        stringPreferencesKey("x3m_ad_simulation_load_error_code")
    private val AD_SIMULATION_LOAD_ERROR_NAME_KEY =
        stringPreferencesKey("x3m_ad_simulation_load_error_name")
    private val AD_SIMULATION_PRESENT_ERROR_CODE_KEY =
        stringPreferencesKey("x3m_ad_simulation_present_error_code")
    private val AD_SIMULATION_PRESENT_ERROR_NAME_KEY =
        stringPreferencesKey("x3m_ad_simulation_present_error_name")
    private val AD_SIMULATION_DEVELOP_MODE_KEY =
        stringPreferencesKey("x3m_ad_simulation_develop_mode_v2")
    private val AD_SIMULATION_PRESENT_ERROR_AD_FORMAT_KEY =
        stringPreferencesKey("x3m_ad_simulation_present_error_ad_format")

    /**
     * Only the country code is loaded here; the other settings are loaded by the init functions,
     * which take their own DataStore argument. The load runs asynchronously, so customCountryCode
     * keeps its previous value until the first snapshot arrives.
     */
    fun setDataStore(dataStore: DataStore<Preferences>) {
        this.dataStore = dataStore
        // Load the stored fake country code in the background
        CoroutineScope(Dispatchers.IO).launch {
            // Reads through the object's field rather than the parameter. first() suspends until
            // DataStore emits its first snapshot and then stops collecting.
            customCountryCode = DeveloperSettingsHelper.dataStore?.data?.first()?.get(CUSTOM_COUNTRY_CODE_PREF_KEY)
        }
    }

    /**
     * The memory map is emptied right away, so getAdSimulationLoadParams returns an empty map
     * immediately. The 15 stored parameter keys are removed later on IO. The ad simulation enabled
     * flag is not touched.
     */
    fun clearAdSimulationLoadParams() {
        XMediatorLogger.debug(Category.debuggingSuite) { clearingLoadParamsMessage() }
        adSimulationLoadParams.clear()

        // Clear from DataStore
        CoroutineScope(Dispatchers.IO).launch {
            // All removals run in one edit transaction, so readers of the store see either the
            // whole old set or none of it.
            dataStore?.edit { preferences ->
                preferences.remove(AD_SIMULATION_LOAD_TIME_KEY)
                preferences.remove(AD_SIMULATION_EXPIRATION_TIME_KEY)
                preferences.remove(AD_SIMULATION_OPEN_TIME_KEY)
                preferences.remove(AD_SIMULATION_SHOW_TIME_KEY)
                preferences.remove(AD_SIMULATION_IMPRESSION_TIME_KEY)
                preferences.remove(AD_SIMULATION_CLICK_TIME_KEY)
                preferences.remove(AD_SIMULATION_CLOSE_TIME_KEY)
                preferences.remove(AD_SIMULATION_REWARD_TIME_KEY)
                preferences.remove(AD_SIMULATION_EXCEPTION_TIME_KEY)
                preferences.remove(AD_SIMULATION_LOAD_ERROR_CODE_KEY)
                preferences.remove(AD_SIMULATION_LOAD_ERROR_NAME_KEY)
                preferences.remove(AD_SIMULATION_PRESENT_ERROR_CODE_KEY)
                preferences.remove(AD_SIMULATION_PRESENT_ERROR_NAME_KEY)
                preferences.remove(AD_SIMULATION_DEVELOP_MODE_KEY)
                preferences.remove(AD_SIMULATION_PRESENT_ERROR_AD_FORMAT_KEY)
                XMediatorLogger.debug(Category.debuggingSuite) { clearedFromDataStoreMessage() }
            }
        }
    }

    /**
     * Returns a copy, so callers get a fixed snapshot that later saves or clears do not change.
     */
    fun getAdSimulationLoadParams(): Map<String, String> {
        return adSimulationLoadParams.toMap()
    }

    /**
     * Volatile so that a value written by initAdSimulation on an IO thread, or by
     * setAdSimulationEnabled on any thread, is visible to readers of adSimulationEnabled.
     */
    @Volatile
    private var _adSimulationEnabled: Boolean = false
    val adSimulationEnabled: Boolean get() = _adSimulationEnabled

    /**
     * The in-memory flag changes before the write is launched, so adSimulationEnabled reflects the
     * new value at once, even if persisting is skipped because no DataStore is set.
     */
    fun setAdSimulationEnabled(enabled: Boolean) {
        _adSimulationEnabled = enabled
        // Save to DataStore
        CoroutineScope(Dispatchers.IO).launch {
            dataStore?.edit { preferences ->
                XMediatorLogger.debug(Category.debuggingSuite) { adSimulationEnabledSavedMessage(enabled) }
                preferences[AD_SIMULATION_ENABLED_PREF_KEY] = enabled
            }
        }
    }

    /**
     * Assigned only by initOverrideTestMode. setOverrideTestMode writes DataStore only, so this
     * value changes only on the next initOverrideTestMode call.
     */
    var overrideTestMode: Boolean? = null
        private set

    internal fun setOverrideTestMode(enabled: Boolean?) {
        // Save to DataStore
        CoroutineScope(Dispatchers.IO).launch {
            dataStore?.edit { preferences ->
                XMediatorLogger.debug(Category.debuggingSuite) { overrideTestModeSetMessage(enabled) }
                // Maps the three input states onto the Int key. For example, false stores 0, and
                // null removes the key so a later read yields null again.
                when (enabled) {
                    true -> preferences[X3M_OVERRIDE_TEST_MODE_KEY] = 1
                    false -> preferences[X3M_OVERRIDE_TEST_MODE_KEY] = 0
                    null -> preferences.remove(X3M_OVERRIDE_TEST_MODE_KEY)
                }
            }
        }
    }

    /**
     * Public and writable from outside. It is also assigned from IO coroutines by setDataStore and
     * setFakeCountryCode.
     */
    var customCountryCode: String? = null

    fun setFakeCountryCode(countryCode: String?) {
        // Save to DataStore
        CoroutineScope(Dispatchers.IO).launch {
            dataStore?.edit { preferences ->
                XMediatorLogger.debug(Category.debuggingSuite) {
                    fakeCountryCodeSetMessage(countryCode)
                }
                // Null and "" both remove the key. Any other value is stored uppercased, so "us"
                // is saved as "US". Kotlin's uppercase() uses the invariant locale, so the result
                // does not depend on the device language.
                if (countryCode.isNullOrEmpty()) {
                    preferences.remove(CUSTOM_COUNTRY_CODE_PREF_KEY)
                } else {
                    preferences[CUSTOM_COUNTRY_CODE_PREF_KEY] = countryCode.uppercase()
                }
            }
            // Assigned only after the edit returns, so the in-memory code changes once the write
            // has finished. It is still assigned when no DataStore is set, because then the edit
            // call is simply skipped.
            customCountryCode = countryCode?.uppercase()
        }
    }

    /**
     * Sets the memory monitor enabled state and saves it to DataStore.
     *
     * @param enabled Whether the memory monitor should be enabled
     */
    fun setMemoryMonitorEnabled(enabled: Boolean) {
        // Start or stop the memory monitor
        if (enabled) {
            // The monitor is started or stopped synchronously, before the setting is persisted, so
            // the effect does not wait for the write.
            ServiceLocator.memoryMonitor.start()
        } else {
            ServiceLocator.memoryMonitor.stop()
        }

        // Save to DataStore
        CoroutineScope(Dispatchers.IO).launch {
            // The persisted value is read back by initMemoryMonitor, which only starts the monitor
            // when it reads true.
            dataStore?.edit { preferences ->
                XMediatorLogger.debug(Category.debuggingSuite) { memoryMonitorEnabledSavedMessage(enabled) }
                preferences[MEMORY_MONITOR_ENABLED_PREF_KEY] = enabled
            }
        }
    }

    /**
     * Opens LevelPlay Integration Helper using the adapter.
     * If the adapter is not available, logs a warning instead of crashing.
     *
     * @param context The context to use for opening the helper
     */
    fun openLevelPlayIntegrationHelper(context: Context) {
        // Resolves the adapter's helper at runtime, so this code runs whether or not the adapter
        // is on the classpath. ClassNotFoundException, NoSuchMethodException and
        // InvocationTargetException, which wraps anything the helper throws, are all Exceptions
        // and so end in the warning below.
        try {
            // Try to call the LevelPlay adapter's integration helper
            val levelPlayClass = Class.forName("com.drabenex.xmediator.mediation.levelplay.LevelPlayExtensionsKt")
            val validateIntegrationMethod = levelPlayClass.getMethod("validateIntegration", Context::class.java)

            // The receiver is null because the target is a static method.
            validateIntegrationMethod.invoke(null, context)
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { levelPlayIntegrationHelperFailureMessage(e) }
        }
    }

    /**
     * Adds the exception's message and a formatted stack trace. When a reflective call fails
     * inside the target, e is the wrapping InvocationTargetException, and its own message may be
     * null.
     */
    private fun levelPlayIntegrationHelperFailureMessage(e: Exception): String {
        return "Couldn't open LevelPlay's Integration Helper through adapter: " +
                "${e.message}, stacktrace: ${stackTraceToString(e)}"
    }

    /**
     * Opens LevelPlay's Integration Test Suite using the adapter.
     * If the adapter is not available, logs a warning instead of crashing.
     *
     * @param context The context to use for opening the test suite
     */
    fun openLevelPlayTestSuite(context: Context) {
        // Same lookup as openLevelPlayIntegrationHelper, but it resolves openIntegrationTestSuite.
        // The local is still named validateIntegrationMethod.
        try {
            // Try to call the LevelPlay adapter's integration test suite
            val levelPlayClass = Class.forName("com.drabenex.xmediator.mediation.levelplay.LevelPlayExtensionsKt")
            val validateIntegrationMethod = levelPlayClass.getMethod("openIntegrationTestSuite", Context::class.java)

            validateIntegrationMethod.invoke(null, context)
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { levelPlayTestSuiteFailureMessage(e) }
        }
    }

    private fun levelPlayTestSuiteFailureMessage(e: Exception): String {
        return "Couldn't open LevelPlay's Test Suite through adapter: " +
                "${e.message}, stacktrace: ${stackTraceToString(e)}"
    }

    /**
     * Opens AppLovin MAX's Creative Debugger using the mediation adapter.
     * If the adapter is not available, logs a warning instead of crashing.
     *
     * @param context The context to use for opening the debugger
     */
    fun openCreativeDebugger(context: Context) {
        // Uses the same class lookup as openMaxMediationDebugger and differs only in the method
        // name it resolves.
        try {
            // Try to call the Max adapter's creative debugger
            val maxDebuggerClass =
                Class.forName("com.drabenex.xmediator.mediation.applovin.max.MaxDebuggerUtilsKt")
            val openCreativeDebuggerMethod =
                maxDebuggerClass.getMethod("openCreativeDebugger", Context::class.java)

            openCreativeDebuggerMethod.invoke(null, context)
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { maxCreativeDebuggerFailureMessage(e) }
        }
    }

    private fun maxCreativeDebuggerFailureMessage(e: Exception): String {
        return "Couldn't open Max's Creative Debugger through adapter: " +
                "${e.message}, stacktrace: ${stackTraceToString(e)}"
    }

    /**
     * Opens AppLovin MAX's Mediation Debugger using the mediation adapter.
     * If the adapter is not available, logs a warning instead of crashing.
     *
     * @param context The context to use for opening the debugger
     */
    fun openMaxMediationDebugger(context: Context) {
        // Like openCreativeDebugger, it resolves the class on every call; nothing is cached
        // between calls.
        try {
            // Try to call the Max adapter's mediation debugger
            val maxDebuggerClass =
                Class.forName("com.drabenex.xmediator.mediation.applovin.max.MaxDebuggerUtilsKt")
            val openMediationDebuggerMethod =
                maxDebuggerClass.getMethod("openMediationDebugger", Context::class.java)

            openMediationDebuggerMethod.invoke(null, context)
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { maxMediationDebuggerFailureMessage(e) }
        }
    }

    private fun maxMediationDebuggerFailureMessage(e: Exception): String {
        return "Couldn't open Max's Mediation Debugger through adapter: " +
                "${e.message}, stacktrace: ${stackTraceToString(e)}"
    }

    /**
     * Opens AppHarbr Integration Dashboard using the adapter.
     * If the adapter is not available, logs a warning instead of crashing.
     *
     * @param adSdk The ad SDK name
     */
    fun openAppHarbrIntegrationDashboard(adSdk: String?) {
        // A null adSdk logs a warning and returns before any reflection. An empty string is not
        // checked and is passed on to the adapter.
        if (adSdk == null) {
            XMediatorLogger.warning(Category.debuggingSuite) {
                appHarbrAdSdkNullMessage()
            }
            return
        }

        try {
            // Try to call the AppHarbr extension through the adapter
            val appHarbrUtilsClass =
                Class.forName("com.weldedor.xmediator.tools.appharbr.utils.AppHarbrUtilsKt")
            val openIntegrationDashboardMethod =
                appHarbrUtilsClass.getMethod("openIntegrationDashboard", String::class.java)

            // The argument is passed as a String, which matches the String::class.java signature
            // used in getMethod.
            openIntegrationDashboardMethod.invoke(null, adSdk)
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { appHarbrDashboardFailureMessage(e) }
        }
    }

    private fun appHarbrDashboardFailureMessage(e: Exception): String {
        return "Couldn't open AppHarbr's Integration Dashboard through adapter: " +
                "${e.message}, stacktrace: ${stackTraceToString(e)}"
    }

    /**
     * Saves ad simulation load parameters to DataStore and applies them immediately.
     */
    fun saveAdSimulationLoadParams(
        loadTime: Long?,
        expirationTime: Long?,
        openTime: Long?,
        showTime: Long?,
        impressionTime: Long?,
        clickTime: Long?,
        closeTime: Long?,
        rewardTime: Long?,
        exceptionTime: Long?,
        loadErrorCode: Int?,
        loadErrorName: String?,
        presentErrorCode: Int?,
        presentErrorName: String?,
        developMode: Boolean,
        presentErrorAdFormat: String?
    ) {
        // The map is emptied first, so parameters set by an earlier save but left null now are
        // gone. Null arguments leave their name out, and develop_mode is always written. For
        // example, loadTime = 1500, developMode = false and all others null give {"load_time":
        // "1500", "develop_mode": "false"}.
        XMediatorLogger.debug(Category.debuggingSuite) { savingLoadParamsMessage() }
        adSimulationLoadParams.clear()
        loadTime?.let { adSimulationLoadParams["load_time"] = it.toString() }
        expirationTime?.let { adSimulationLoadParams["expiration_time"] = it.toString() }
        openTime?.let { adSimulationLoadParams["open_time"] = it.toString() }
        showTime?.let { adSimulationLoadParams["show_time"] = it.toString() }
        impressionTime?.let { adSimulationLoadParams["impression_time"] = it.toString() }
        clickTime?.let { adSimulationLoadParams["click_time"] = it.toString() }
        closeTime?.let { adSimulationLoadParams["close_time"] = it.toString() }
        rewardTime?.let { adSimulationLoadParams["reward_time"] = it.toString() }
        exceptionTime?.let { adSimulationLoadParams["exception_time"] = it.toString() }
        loadErrorCode?.let { adSimulationLoadParams["load_error_code"] = it.toString() }
        loadErrorName?.let { adSimulationLoadParams["load_error_name"] = it }
        // Int codes are turned into strings, so presentErrorCode = 3 is stored as "3", the same
        // form initAdSimulation later copies back.
        presentErrorCode?.let { adSimulationLoadParams["present_error_code"] = it.toString() }
        presentErrorName?.let { adSimulationLoadParams["present_error_name"] = it }
        adSimulationLoadParams["develop_mode"] = developMode.toString()
        presentErrorAdFormat?.let {
            adSimulationLoadParams["present_error_ad_format"] = it
        }

        // Persists with the same remove-then-put pattern inside one edit, so the stored set
        // matches the map: any key not given in this call is left absent, not kept from an earlier
        // save.
        CoroutineScope(Dispatchers.IO).launch {
            dataStore?.edit { preferences: MutablePreferences ->
                preferences.remove(AD_SIMULATION_LOAD_TIME_KEY)
                preferences.remove(AD_SIMULATION_EXPIRATION_TIME_KEY)
                preferences.remove(AD_SIMULATION_OPEN_TIME_KEY)
                preferences.remove(AD_SIMULATION_SHOW_TIME_KEY)
                preferences.remove(AD_SIMULATION_IMPRESSION_TIME_KEY)
                preferences.remove(AD_SIMULATION_CLICK_TIME_KEY)
                preferences.remove(AD_SIMULATION_CLOSE_TIME_KEY)
                preferences.remove(AD_SIMULATION_REWARD_TIME_KEY)
                preferences.remove(AD_SIMULATION_EXCEPTION_TIME_KEY)
                preferences.remove(AD_SIMULATION_LOAD_ERROR_CODE_KEY)
                preferences.remove(AD_SIMULATION_LOAD_ERROR_NAME_KEY)
                preferences.remove(AD_SIMULATION_PRESENT_ERROR_CODE_KEY)
                preferences.remove(AD_SIMULATION_PRESENT_ERROR_NAME_KEY)
                preferences.remove(AD_SIMULATION_DEVELOP_MODE_KEY)
                preferences.remove(AD_SIMULATION_PRESENT_ERROR_AD_FORMAT_KEY)

                loadTime?.let { preferences[AD_SIMULATION_LOAD_TIME_KEY] = it.toString() }
                expirationTime?.let { preferences[AD_SIMULATION_EXPIRATION_TIME_KEY] = it.toString() }
                openTime?.let { preferences[AD_SIMULATION_OPEN_TIME_KEY] = it.toString() }
                showTime?.let { preferences[AD_SIMULATION_SHOW_TIME_KEY] = it.toString() }
                impressionTime?.let { preferences[AD_SIMULATION_IMPRESSION_TIME_KEY] = it.toString() }
                clickTime?.let { preferences[AD_SIMULATION_CLICK_TIME_KEY] = it.toString() }
                closeTime?.let { preferences[AD_SIMULATION_CLOSE_TIME_KEY] = it.toString() }
                rewardTime?.let { preferences[AD_SIMULATION_REWARD_TIME_KEY] = it.toString() }
                exceptionTime?.let { preferences[AD_SIMULATION_EXCEPTION_TIME_KEY] = it.toString() }
                loadErrorCode?.let { preferences[AD_SIMULATION_LOAD_ERROR_CODE_KEY] = it.toString() }
                loadErrorName?.let { preferences[AD_SIMULATION_LOAD_ERROR_NAME_KEY] = it }
                presentErrorCode?.let { preferences[AD_SIMULATION_PRESENT_ERROR_CODE_KEY] = it.toString() }
                presentErrorName?.let { preferences[AD_SIMULATION_PRESENT_ERROR_NAME_KEY] = it }
                // Written on every save as "true" or "false", so once any save has run,
                // initAdSimulation always restores develop_mode.
                preferences[AD_SIMULATION_DEVELOP_MODE_KEY] = developMode.toString()
                presentErrorAdFormat?.let {
                    preferences[AD_SIMULATION_PRESENT_ERROR_AD_FORMAT_KEY] = it
                }

                XMediatorLogger.debug(Category.debuggingSuite) { persistedToDataStoreMessage() }
            }
        }
    }

    /**
     * Opens the Google Ad Inspector using the mediation adapter.
     * If the adapter is not available, logs a warning and attempts to open it directly.
     *
     * @param context The context to use for opening the inspector
     */
    fun openGoogleAdInspector(context: Context) {
        // Chooses between the two Google Mobile Ads SDK variants by checking whether the next-gen
        // MobileAds class can be loaded. Only ClassNotFoundException is caught here; it selects
        // the legacy path.
        val isNextGenSdk = try {
            Class.forName("com.google.android.libraries.ads.mobile.sdk.MobileAds")
            true
        } catch (e: ClassNotFoundException) {
            false
        }

        try {
            // Both branches call openAdInspector(Context, Runnable) on a different adapter utility
            // class. The Runnable only logs that the inspector closed.
            if (isNextGenSdk) {
                val googleAdsUtilsClass = Class.forName(
                    "com.weldedor.android.xmediator.mediation.google.utils.AdInspectorUtilsKt"
                )
                val openMethod = googleAdsUtilsClass.getMethod(
                    "openAdInspector",
                    Context::class.java,
                    Runnable::class.java
                )
                openMethod.invoke(null, context, adInspectorClosedRunnable())
            } else {
                val googleAdsUtilsClass = Class.forName(
                    "com.drabenex.xmediator.mediation.google_ads.utils.AdInspectorUtilsKt"
                )
                val openMethod = googleAdsUtilsClass.getMethod(
                    "openAdInspector",
                    Context::class.java,
                    Runnable::class.java
                )
                openMethod.invoke(null, context, adInspectorClosedRunnable())
            }
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { googleAdInspectorFailureMessage(e) }
            // After any adapter failure, the SDK is called directly. The same isNextGenSdk flag
            // chooses the variant, so the fallback matches the SDK that is present.
            if (isNextGenSdk) {
                openNextGenAdInspectorFallback()
            } else {
                openLegacyAdInspectorFallback(context)
            }
        }
    }

    /**
     * Calls the legacy SDK's openAdInspector(Context, listener) entirely through reflection. The
     * listener interface is only reachable at runtime, so a dynamic proxy implements it.
     */
    private fun openLegacyAdInspectorFallback(context: Context) {
        try {
            XMediatorLogger.debug(Category.debuggingSuite) { attemptingAdInspectorFallbackMessage() }
            val mobileAdsClass = Class.forName("com.google.android.gms.ads.MobileAds")
            val listenerClass = Class.forName("com.google.android.gms.ads.OnAdInspectorClosedListener")
            val openMethod = mobileAdsClass.getMethod(
                "openAdInspector",
                Context::class.java,
                listenerClass
            )
            // Each call made on the proxy, through any of its interface methods, is routed to
            // handleLegacyAdInspectorClosedProxy.
            val proxy = java.lang.reflect.Proxy.newProxyInstance(
                listenerClass.classLoader,
                arrayOf(listenerClass)
            ) { proxy, method, args ->
                handleLegacyAdInspectorClosedProxy(proxy, method, args)
            }
            openMethod.invoke(null, context, proxy)
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { legacyAdInspectorFailureMessage(e) }
        }
    }

    /**
     * Reacts only to onAdInspectorClosed and logs the close through the shared Runnable. Returning
     * null suits a void callback.
     */
    private fun handleLegacyAdInspectorClosedProxy(proxy: Any, method: java.lang.reflect.Method, args: Array<Any>?): Any? {
        if (method.name == "onAdInspectorClosed") {
            adInspectorClosedRunnable().run()
        }
        return null
    }

    /**
     * The next-gen openAdInspector takes only the listener and no Context, so this fallback needs
     * no arguments.
     */
    private fun openNextGenAdInspectorFallback() {
        try {
            XMediatorLogger.debug(Category.debuggingSuite) { attemptingNextGenAdInspectorMessage() }
            val mobileAdsClass = Class.forName("com.google.android.libraries.ads.mobile.sdk.MobileAds")
            val listenerClass = Class.forName("com.google.android.libraries.ads.mobile.sdk.common.OnAdInspectorClosedListener")
            val openMethod = mobileAdsClass.getMethod(
                "openAdInspector",
                listenerClass
            )
            val proxy = java.lang.reflect.Proxy.newProxyInstance(
                listenerClass.classLoader,
                arrayOf(listenerClass)
            ) { proxy, method, args ->
                handleAdInspectorClosedProxy(proxy, method, args)
            }
            // The receiver is null because openAdInspector is invoked as a static method on
            // MobileAds.
            openMethod.invoke(null, proxy)
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { nextGenAdInspectorFallbackFailureMessage(e) }
        }
    }

    /**
     * Same behaviour as handleLegacyAdInspectorClosedProxy, but used for the next-gen listener
     * proxy.
     */
    private fun handleAdInspectorClosedProxy(proxy: Any, method: java.lang.reflect.Method, args: Array<Any>?): Any? {
        if (method.name == "onAdInspectorClosed") {
            adInspectorClosedRunnable().run()
        }
        return null
    }

    private fun googleAdInspectorFailureMessage(e: Exception): String {
        return "Couldn't open Google's AdInspector through adapter: " +
                "${e.message}, stacktrace: ${stackTraceToString(e)}"
    }

    /**
     * Opens the Fairbid Test Suite using the mediation adapter.
     * If the adapter is not available, logs a warning instead of crashing.
     *
     * @param activity The activity to use for opening the test suite
     */
    fun openFairbidTestSuite(activity: Activity) {
        try {
            // Call adapter directly
            val fairbidUtilsClass = Class.forName("com.drabenex.xmediator.mediation.fairbid.utils.TestSuiteUtilsKt")
            // This adapter's method takes an Activity rather than a Context, so the lookup type
            // must be Activity::class.java to match.
            val openTestSuiteMethod = fairbidUtilsClass.getMethod("openTestSuite", Activity::class.java)
            openTestSuiteMethod.invoke(null, activity)
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { fairbidTestSuiteFailureMessage(e) }
        }
    }

    private fun fairbidTestSuiteFailureMessage(e: Exception): String {
        return "Couldn't open Fairbid Test Suite through adapter: " +
                "${e.message}, stacktrace: ${stackTraceToString(e)}"
    }

    /**
     * Initializes ad simulation parameters from DataStore.
     */
    internal suspend fun initAdSimulation(dataStore: DataStore<Preferences>) {
        // Reads one snapshot. A missing enabled key counts as false.
        val preferences = dataStore.data.first()
        _adSimulationEnabled = preferences[AD_SIMULATION_ENABLED_PREF_KEY] ?: false
        XMediatorLogger.debug(Category.debuggingSuite) { adSimulationInitializedMessage() }

        // Load all simulation parameters from DataStore into the in-memory map
        adSimulationLoadParams.clear()
        // Copies stored strings into the map as they are, without parsing, under the same names
        // that saveAdSimulationLoadParams uses. Keys that are absent from the store stay absent
        // from the map.
        preferences[AD_SIMULATION_LOAD_TIME_KEY]?.let {
            adSimulationLoadParams["load_time"] = it
        }
        preferences[AD_SIMULATION_EXPIRATION_TIME_KEY]?.let {
            adSimulationLoadParams["expiration_time"] = it
        }
        preferences[AD_SIMULATION_OPEN_TIME_KEY]?.let {
            adSimulationLoadParams["open_time"] = it
        }
        preferences[AD_SIMULATION_SHOW_TIME_KEY]?.let {
            adSimulationLoadParams["show_time"] = it
        }
        preferences[AD_SIMULATION_IMPRESSION_TIME_KEY]?.let {
            adSimulationLoadParams["impression_time"] = it
        }
        preferences[AD_SIMULATION_CLICK_TIME_KEY]?.let {
            adSimulationLoadParams["click_time"] = it
        }
        preferences[AD_SIMULATION_CLOSE_TIME_KEY]?.let {
            adSimulationLoadParams["close_time"] = it
        }
        preferences[AD_SIMULATION_REWARD_TIME_KEY]?.let {
            adSimulationLoadParams["reward_time"] = it
        }
        preferences[AD_SIMULATION_EXCEPTION_TIME_KEY]?.let {
            adSimulationLoadParams["exception_time"] = it
        }
        preferences[AD_SIMULATION_LOAD_ERROR_CODE_KEY]?.let {
            adSimulationLoadParams["load_error_code"] = it
        }
        preferences[AD_SIMULATION_LOAD_ERROR_NAME_KEY]?.let {
            adSimulationLoadParams["load_error_name"] = it
        }
        preferences[AD_SIMULATION_PRESENT_ERROR_CODE_KEY]?.let {
            adSimulationLoadParams["present_error_code"] = it
        }
        preferences[AD_SIMULATION_PRESENT_ERROR_NAME_KEY]?.let {
            adSimulationLoadParams["present_error_name"] = it
        }
        preferences[AD_SIMULATION_DEVELOP_MODE_KEY]?.let {
            adSimulationLoadParams["develop_mode"] = it
        }
        preferences[AD_SIMULATION_PRESENT_ERROR_AD_FORMAT_KEY]?.let {
            adSimulationLoadParams["present_error_ad_format"] = it
        }
        XMediatorLogger.debug(Category.debuggingSuite) { adSimulationParamsInitializedMessage() }
    }

    /**
     * Initializes the override test mode value from DataStore.
     */
    internal suspend fun initOverrideTestMode(dataStore: DataStore<Preferences>) {
        // Unlike initMemoryMonitor, nothing is caught here, so a DataStore read failure reaches
        // the caller.
        val preferences = dataStore.data.first()
        val value = preferences[X3M_OVERRIDE_TEST_MODE_KEY]
        // Any stored number other than 0 or 1 is treated like an absent key, so a stored 2 gives
        // null.
        overrideTestMode = when (value) {
            null -> null
            0 -> false
            1 -> true
            else -> null
        }
    }

    /**
     * Initializes the memory monitor based on the DataStore preference.
     */
    internal suspend fun initMemoryMonitor(dataStore: DataStore<Preferences>) {
        // Only ever starts the monitor. A stored false, or no stored value at all, leaves the
        // monitor as it is.
        try {
            val preferences = dataStore.data.first()
            val enabled = preferences[MEMORY_MONITOR_ENABLED_PREF_KEY] ?: false
            XMediatorLogger.debug(Category.debuggingSuite) { memoryMonitorInitMessage(enabled) }

            // Apply the setting to the memory monitor
            if (enabled) {
                ServiceLocator.memoryMonitor.start()
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the calling coroutine is not turned into a logged
            // warning. Every other Exception is logged instead of being thrown.
            throw e // Re-throw CancellationException to maintain proper coroutine cancellation
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { memoryMonitorInitFailureMessage(e) }
        }
    }

    /**
     * Builds a header "ClassName: message\n" followed by one "\tat frame\n" line per element of
     * this exception's own stack. For example, an IllegalStateException("x") with frames A and B
     * gives "java.lang.IllegalStateException: x\n\tat A\n\tat B\n". Causes are not walked.
     */
    private fun stackTraceToString(e: Exception): String =
        e.stackTrace.joinToString("", prefix = "${e.javaClass.name}: ${e.message}\n") {
            "\tat $it\n"
        }

    // Log message builders
    private fun clearingLoadParamsMessage(): String {
        return "Clearing ad simulation load params"
    }

    private fun clearedFromDataStoreMessage(): String {
        return "Ad simulation load params cleared from DataStore"
    }

    private fun adSimulationEnabledSavedMessage(enabled: Boolean): String {
        return "Ad Simulation enabled saved to DataStore: $enabled"
    }

    private fun overrideTestModeSetMessage(value: Boolean?): String {
        return "Override test device set: $value"
    }

    private fun fakeCountryCodeSetMessage(code: String?): String {
        return "Fake country code set: $code"
    }

    private fun memoryMonitorEnabledSavedMessage(enabled: Boolean): String {
        return "Memory monitor enabled saved to DataStore: $enabled"
    }

    private fun attemptingAdInspectorFallbackMessage(): String {
        return "Attempting to open Google's AdInspector using fallback"
    }

    private fun attemptingNextGenAdInspectorMessage(): String {
        return "Attempting to open Google's NextGen AdInspector using fallback"
    }

    private fun legacyAdInspectorFailureMessage(e: Exception): String {
        return "Couldn't open Google's AdInspector using fallback: ${e.message}, , stacktrace: ${stackTraceToString(e)}"
    }

    private fun nextGenAdInspectorFallbackFailureMessage(e: Exception): String {
        return "Couldn't open Google's NextGen AdInspector using fallback: ${e.message}, , stacktrace: ${stackTraceToString(e)}"
    }

    /**
     * A new Runnable is made on each call. It serves as the close callback for both adapter routes
     * and is run by both proxy handlers.
     */
    private fun adInspectorClosedRunnable(): Runnable {
        return Runnable { logAdInspectorClosed() }
    }

    private fun logAdInspectorClosed() {
        XMediatorLogger.debug(Category.debuggingSuite) { adInspectorClosedMessage() }
    }

    private fun adInspectorClosedMessage(): String {
        return "Google's AdInspector closed."
    }

    private fun memoryMonitorInitMessage(enabled: Boolean): String {
        return "Memory monitor initialized: $enabled"
    }

    private fun memoryMonitorInitFailureMessage(e: Exception): String {
        return "Couldn't initialize memory monitor: ${e.message}, stacktrace: ${stackTraceToString(e)}"
    }

    private fun appHarbrAdSdkNullMessage(): String {
        return "Couldn't open AppHarbr's Integration Dashboard through adapter: adSdk is null"
    }

    private fun savingLoadParamsMessage(): String {
        return "Saving ad simulation load params"
    }

    private fun persistedToDataStoreMessage(): String {
        return "Ad simulation load params persisted to DataStore"
    }

    private fun adSimulationInitializedMessage(): String {
        // Reads _adSimulationEnabled when the message is built, so it reports whatever value the
        // field holds at that moment.
        return "Ad Simulation initialized: $_adSimulationEnabled"
    }

    private fun adSimulationParamsInitializedMessage(): String {
        // The count is the map's size when the message is built. For example, a store holding only
        // load_time and develop_mode gives "2 params".
        return "Ad simulation params initialized: ${adSimulationLoadParams.size} params"
    }
}
