/*
 * Runs the SDK start-up as one suspending pass: it prepares shared services and data stores, sends
 * the initialization request through ConfigRepository, then branches on the Either result. On
 * error it records the failure, optionally starts error tracking and hands the error to callback.
 * On success it stores test-device state, starts logging and the services named by the config, and
 * calls callback either before or after adapter initialization depending on a toggle. It then
 * reports per-network adapter outcomes through resultCallback. Both callbacks are invoked on the
 * main dispatcher, and resultCallback is reached only on success.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityServiceConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlin.time.Duration.Companion.milliseconds

/**
 * callback runs with a CoroutineScope receiver inside withContext on the main dispatcher and is
 * called exactly once per run, with either the error or the init response.
 */
internal class SdkInitCoroutine(
    private val initializer: ConfigRepository,
    private val settings: InitSettings,
    private val callback: CoroutineScope.(Either<InitResult.Error, InitResponse>) -> Unit,
    private val resultCallback: (MediationResult?) -> Unit,
) {

    suspend fun run() {
        // The timestamp provider is initialized before any other step of the sequence.
        initializer.currentTimestampProvider.initialize()

        // The connectivity monitor is started when any one of the three network-aware toggles is
        // on, and skipped otherwise.
        if (XMediatorToggles.isNetworkAwareRetryEnabled ||
            XMediatorToggles.isNetworkAwareInitGatingEnabled ||
            XMediatorToggles.isBannerNetworkAwareRetryEnabled
        ) {
            XMediatorLogger.debug(Category.Initialization) { "Initializing connectivity monitor for network-aware features." }
            ServiceLocator.connectivityStateManager.initialize(initializer.application)
        }
        initializer.appLifecycleLogger.subscribeToLifecycleEvents()

        // The same dataStore goes to all three holders before consent information is saved into
        // featureFlags below.
        initializer.debugRepository.setDataStore(initializer.dataStore)
        DeveloperSettingsHelper.setDataStore(initializer.dataStore)
        initializer.featureFlags.setDataStore(initializer.dataStore)

        settings.consentInformation?.let { initializer.featureFlags.saveConsentInformation(it) }

        // The health check is told init has started before the request is built or sent.
        HealthCheck.initStarted(SdkInterface.Simplified, settings, initializer.appDetails.appKey)
        settings.userProperties?.let { initializer.userPropertiesHolder.update(it) }

        // The request is built only after consent and user properties have been stored, and is
        // kept in debugRepository before it is sent.
        val request = initializer.requestConfigHolder.buildInitializationRequest()
        initializer.debugRepository.setInitializationRequest(request)
        // On success the response is applied to the repository before it is wrapped, so later
        // steps see the applied state; errors pass through unchanged.
        val result: Either<InitResult.Error, InitResponse> = when (val initResult = initializer.requestInit(request)) {
            is Either.Error -> initResult.error.error()
            is Either.Success -> {
                initializer.applyInitResponse(initResult.value)
                initResult.value.success()
            }
        }
        // Saved child-directed state is cleared after the request whatever its outcome, when the
        // toggle is on.
        if (XMediatorToggles.isCleanSavedIsChildDirectedEnabled) {
            initializer.featureFlags.clearChildDirected()
        }

        val appDetails = initializer.appDetails
        if (XMediatorToggles.isDebuggerSuiteEnabled) {
            initializer.debugRepository.setAppDetails(appDetails)
        }

        when (result) {
            is Either.Error -> {
                // The failure logger is started only when the network registry is not yet ready.
                if (!initializer.networkRegistry.isReady()) {
                    XMediatorLogger.startWithInitFailed()
                }

                // Error tracking is started in both branches when the toggle is on, after the
                // circuit breaker config is fetched.
                if (XMediatorToggles.trackingErrorEnabled) {
                    initializer.circuitBreaker.fetchConfig()
                    initializer.startErrorTracking()
                }

                if (XMediatorToggles.isDebuggerSuiteEnabled) {
                    initializer.debugRepository.setInitializationResult(result.error.error())
                }

                XMediatorLogger.error(Category.Initialization) { getInitFailureMessage(result) }
                initializer.initHealthCheck(settings)

                withContext(initializer.contextProvider.mainDispatcher) {
                    callback(result)
                }
            }

            is Either.Success -> {
                val config = result.value
                // The test device flag is stored when the config reports it or when it is forced
                val forceTestDevice = XMediatorToggles.forceTestDevice
                val isTestDevice = config.isTestDevice
                // Example: isTestDevice null and force off saves nothing; isTestDevice false and
                // force on saves true; isTestDevice false and force off saves false.
                if (isTestDevice != null || forceTestDevice) {
                    initializer.testDeviceRepository.save(TestDeviceSettings(isTestDevice == true || forceTestDevice))
                }

                initializer.completeHealthCheck(settings, result)
                if (!initializer.networkRegistry.isReady()) {
                    XMediatorLogger.startWith(
                        initializer.appDetails.appKey,
                        initializer.networkConfig.currentSession.id,
                        config.loggersConfiguration
                    )
                }
                initializer.logInitSuccess()
                initializer.applyInitSettings(settings, config)

                if (XMediatorToggles.trackingErrorEnabled) {
                    initializer.circuitBreaker.fetchConfig()
                    initializer.startErrorTracking()
                }
                XMediatorLogger.info(Category.Initialization) { "Init finished with success" }
                initializer.setUpFromConfig(config)

                config.adQualityConfiguration?.let { adQualityNetwork ->
                    initializer.adQualityInitializer.initialize(
                        initializer.application,
                        AdQualityServiceConfiguration(
                            adQualityNetwork.name,
                            adQualityNetwork.classname,
                            adQualityNetwork.params,
                            adQualityNetwork.initTimeout.milliseconds,
                        ),
                        initializer.userPropertiesHolder
                    )
                }
                initializer.extensionsInitializer.initialize(initializer.application, config.plugins)

                // Each partner class is loaded up front; the returned value is not used here.
                for (network in config.partners) {
                    initializer.networkFetcher.getOrLoad(network.classname)
                }

                // With the toggle on, adapters are initialized before callback fires;
                // coroutineScope waits for every child coroutine started inside it.
                val awaitedResult = if (XMediatorToggles.initCallbackWaitsForAdapters) {
                    coroutineScope { initializer.initializeAdapters(config) }
                } else {
                    null
                }

                // The retry backoff of failed loads, set before the eager loads that finishInit may start.
                config.retryLoadConfiguration?.let { EventDefaults.defaultBackoff = it }
                // finishInit is told whether adapters were already initialized on the path above.
                initializer.finishInit(config, awaitedResult != null)

                if (XMediatorToggles.isPurchasesNotifyUnconvertedEnabled) {
                    // Unconverted purchases are notified before callback, and coroutineScope waits
                    // for their child coroutines to finish.
                    coroutineScope { ServiceLocator.purchaseService.notifyUnconvertedPurchases() }
                }

                withContext(initializer.contextProvider.mainDispatcher) {
                    callback(result)
                }

                // When adapters were not awaited earlier, they are initialized here after
                // callback, and onAdaptersInitialized is called only on this path.
                val mediationResult = awaitedResult
                    ?: coroutineScope { initializer.initializeAdapters(config) }.also {
                        initializer.onAdaptersInitialized()
                    }
                XMediatorLogger.info(Category.Initialization) { getMediationResultsMessage(mediationResult, initializer) }
                withContext(initializer.contextProvider.mainDispatcher) {
                    resultCallback(mediationResult)
                }
            }
        }
    }

    /**
     * Only called from the error branch; passing a Success would make the cast throw
     * ClassCastException.
     */
    private fun getInitFailureMessage(failure: Either<InitResult.Error, InitResponse>): String {
        val error = (failure as Either.Error).error
        return "Initialization failure: Code=${error.errorCode}, Message=${error.message}"
    }

    /**
     * The mapped list is formatted by List.toString, e.g. "[A success, B failed with error
     * timeout]".
     */
    private fun getMediationResultsMessage(result: MediationResult, initializer: ConfigRepository) =
        "Mediation initialization results: ${result.networks.map { networkInitResult ->
            when (networkInitResult) {
                is NetworkInitResult.Success -> "${networkInitResult.name} success"
                is NetworkInitResult.Failure -> "${networkInitResult.name} failed with error ${networkInitResult.error.message}"
            }
        }}"
}
