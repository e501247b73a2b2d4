/*
 * Public entry point of the SDK. startWith passes the activity, app key and settings to the CMP
 * status service from ServiceLocator, which reports back through onInitFinished and
 * onMediationResult. The ad format, CMP and event tracker accessors are built lazily through
 * DIComponent on first read, while UserProperties is created as soon as the object initializes.
 * Consent and deprecated user property writes run on IO coroutines and return at once, while reads
 * and isInitialized answer synchronously. openDebuggingSuite needs ServiceLocator to report
 * initialized before it launches one of two activities.
 */
package com.weldedor.android.xmediator.core.api

import android.app.Activity
import android.content.Context
import android.util.Log
import com.drabenex.xmediator.core.api.EventTracker
import com.drabenex.xmediator.core.api.UserPropertiesService
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.cmp.CMPProviderService
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.LoomitDebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.di.DIComponent
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import com.weldedor.android.xmediator.core.internal.TestModeResolver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.lazy

/**
 * Public instance of the XMediatorAds SDK.
 */
object XMediatorAds {

    /** Starts the initialization of this SDK */
    @JvmStatic
    public fun startWith(activity: Activity, appKey: String, initCallback: (InitResult) -> Unit) {
        // Uses a default InitSettings, so this overload behaves like the four-argument one with no
        // custom settings.
        startWith(activity, appKey, InitSettings(), initCallback)
    }

    /** Starts the initialization of this SDK with custom settings*/
    @JvmStatic
    public fun startWith(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings,
        initCallback: (InitResult) -> Unit,
    ) {
        // The init callback is wrapped so the finished state is logged before the caller's
        // callback runs, and mediation results go to onMediationResult.
        ServiceLocator.cmpStatusLazy.value.start(
            activity,
            appKey,
            initSettings,
            { initResult -> onInitFinished(initCallback, initSettings, initResult) },
            { mediationResult ->
                onMediationResult(mediationResult)
            }
        )
        // Written after start returns, and it logs the raw settings values rather than the values
        // resolved in onInitFinished.
        XMediatorLogger.info(Category.XMediatorAdsInit) { "Called #startWith, test:${initSettings.test}, verbose: ${initSettings.verbose}" }
    }

    private fun onInitFinished(
        initCallback: (InitResult) -> Unit,
        initSettings: InitSettings,
        initResult: InitResult
    ) {
        // The override suffix is added only when DeveloperSettingsHelper.overrideTestMode is
        // non-null, and both test and verbose are taken from TestModeResolver rather than from the
        // raw settings.
        XMediatorLogger.info(Category.XMediatorAdsInit) {
            "Init finished, test:${TestModeResolver.resolve(initSettings).testMode}, verbose: ${TestModeResolver.resolve(initSettings).verbose} " +
                if (DeveloperSettingsHelper.overrideTestMode != null) " (override)" else ""
        }
        // The caller's callback runs only after the log line is written.
        initCallback(initResult)
    }

    private fun onMediationResult(mediationResult: MediationResult) {
        // Mediation results are ignored here.
    }

    /**
     * Each Kotlin lazy here uses the default synchronized mode, so each provider runs at most once
     * even when first read from several threads.
     */
    private val interstitialAdsLazy = lazy { DIComponent.provideInterstitialAds() }
    private val appOpenAdsLazy = lazy { DIComponent.provideAppOpenAds() }
    private val rewardedAdsLazy = lazy { DIComponent.provideRewardedAds() }
    private val bannerAdsLazy = lazy { DIComponent.provideBannerAds() }
    private val nativeAdsLazy = lazy { DIComponent.provideNativeAds() }
    private val cmpProviderLazy = lazy { DIComponent.provideCMPProviderService() }
    private val eventTrackerLazy = lazy { DIComponent.provideEventTracker() }

    /** Instance of Interstitial Ads*/
    @JvmStatic
    public val interstitial: InterstitialAds get() = interstitialAdsLazy.value

    /** Instance of Rewarded Ads*/
    @JvmStatic
    public val rewarded: RewardedAds get() = rewardedAdsLazy.value

    /** Instance of Banner Ads*/
    @JvmStatic
    public val banner: BannerAds get() = bannerAdsLazy.value

    /** Instance of Native Ads*/
    @JvmStatic
    public val native: NativeAds get() = nativeAdsLazy.value

    /** Instance of AppOpen Ads*/
    @JvmStatic
    public val appOpen: AppOpenAds get() = appOpenAdsLazy.value

    /**
     * Each getter reads its lazy value, so the first access creates the instance through
     * DIComponent and later reads return that same instance.
     */
    @JvmStatic
    public val eventTracker: EventTracker get() = eventTrackerLazy.value

    /**
     * Unlike the lazy accessors, this is filled when the object initializes, so the first use of
     * XMediatorAds calls provideUserPropertiesService, and JvmField exposes it to Java as a plain
     * static field.
     */
    @JvmField
    public val UserProperties: UserPropertiesService =
        DIComponent.provideUserPropertiesService()

    @Deprecated("Use XMediatorAds.UserProperties.get() instead.", ReplaceWith("XMediatorAds.UserProperties.get()"))
    @JvmStatic
    public fun getUserProperties(): UserProperties {
        XMediatorLogger.info(Category.XMediatorAdsInit) { "Called deprecated #getUserProperties" }
        // Delegates to UserProperties.get(), so the deprecated call and the new one return the
        // same data.
        return UserProperties.get()
    }

    /** Instance of Active Consent CMP*/
    @JvmStatic
    public val CMPProvider: CMPProviderService get() = cmpProviderLazy.value

    /**
     * Returns before the save finishes, because the save runs in a new CoroutineScope on
     * Dispatchers.IO, so a getConsentInformation made right after may still see the earlier cached
     * value.
     */
    @JvmStatic
    public fun setConsentInformation(consentInformation: ConsentInformation) {
        XMediatorLogger.info(Category.XMediatorAdsInit) { "Called #setConsentInformation" }
        CoroutineScope(Dispatchers.IO).launch {
            ServiceLocator.mediationNetworkApi.value.saveConsentInformation(consentInformation)
        }
    }

    @JvmStatic
    public fun getConsentInformation(): ConsentInformation {
        // Falls back to a default ConsentInformation when nothing is cached, so callers never
        // receive null.
        return ServiceLocator.mediationNetworkApi.value.cachedConsentInformation
            ?: ConsentInformation()
    }

    @Deprecated("Use granular operations on XMediatorAds.UserProperties instead.", ReplaceWith(""))
    @JvmStatic
    public fun setUserProperties(userProperties: UserProperties) {
        XMediatorLogger.info(Category.XMediatorAdsInit) { "Called #setUserProperties" }
        // The update and then the health check report run in that order on an IO coroutine, and
        // this call returns before either finishes.
        CoroutineScope(Dispatchers.IO).launch {
            ServiceLocator.userPropertiesService.update(userProperties)
            HealthCheck.userPropertiesChanged(SdkInterface.Simplified, userProperties)
        }
    }

    /**
     * The value is reported to HealthCheck through also and then returned unchanged.
     */
    @JvmStatic
    public fun isInitialized(): Boolean = ServiceLocator.isInitialized()
        .also { isInitialized -> HealthCheck.isInitializedChecked(SdkInterface.Simplified, isInitialized) }

    @JvmStatic
    public fun openDebuggingSuite(context: Context) {
        // When the SDK is not initialized, it logs an error under a fixed tag and returns without
        // touching the repository or launching any activity.
        if (!ServiceLocator.isInitialized()) {
            Log.e(
                "[XMed:DebuggingSuite]",
                "XMediator SDK is not initialized yet. Please initialize XMediator SDK before opening the Debugging Suite"
            )
            return
        }
        // With by-delegation, each use of debugging reads ServiceLocator.debugLazy.value.
        val debugging: DebuggingSuiteRepository by ServiceLocator.debugLazy
        // The repository is initialized and marked as opened before the scope check chooses which
        // activity to launch.
        debugging.init()
        debugging.setDebuggingSuiteOpened()
        // Loomit scope opens LoomitDebuggingSuiteActivity, and every other case opens
        // DebuggingSuiteActivity.
        if (debugging.isLoomitScope()) {
            LoomitDebuggingSuiteActivity.launch(context)
        } else {
            DebuggingSuiteActivity.launch(context)
        }
    }
}
