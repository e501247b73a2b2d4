/*
 * Runs SDK start-up as one suspending sequence. The steps are early process init, normalization,
 * developer settings, optional consent setup, logging, optional strict-mode detection, optional
 * consent automation, a second normalization, and finally mediation start. Mediation start reports
 * through the given success or failure callback. The steps run in this fixed order, so an
 * exception thrown by an earlier step keeps the later ones from running.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import kotlinx.coroutines.coroutineScope

class InitializeSdkLambda(
    private val mediationInitializer: MediationInitializer,
    private val activity: Activity,
    private val settings: InitSettings,
    private val onSuccess: (SdkConfiguration) -> Unit,
    private val onFailure: (XMediatorError) -> Unit,
    private val appKey: String,
) {

    internal companion object {

        private fun runningMessage(appKey: String, settings: InitSettings): String {
            return "Running XMediator 1.178.0 | " +
                    "AppKey: $appKey | " +
                    "AppVersion: ${ServiceLocator.appVersion.value} | " +
                    "Client version: ${settings.clientVersion}"
        }

        private fun lifecycleMessage(mediationInitializer: MediationInitializer): String {
            // The app counts as background while the process lifecycle is below STARTED, for
            // example when it is created but not yet started.
            val state = if (ProcessLifecycleOwner.get().lifecycle.currentState < Lifecycle.State.STARTED) "background" else "foreground"
            return "App is in $state"
        }
    }
    suspend fun run() {
        // coroutineScope waits for every child coroutine the early init launches on this scope
        // before normalization begins.
        coroutineScope { mediationInitializer.initEarlyInRunningProcess(this, activity) }
        ServiceLocator.normalizationPipeline.execute()
        mediationInitializer.runDeveloperSettingsInit(activity)
        if (XMediatorToggles.isCMPEnabled) {
            ServiceLocator.consentSource.value.cmpManager.initConsent()
        }
        XMediatorLogger.info(InitializationLogTags.TAG) { runningMessage(appKey, settings) }
        XMediatorLogger.debug(InitializationLogTags.TAG) { lifecycleMessage(mediationInitializer) }
        if (XMediatorToggles.detectStrictModeViolationsEnabled) {
            enableStrictModeDetection()
        }
        if (XMediatorToggles.isCMPEnabled) {
            val consentInformation = settings.consentInformation
            // Automation starts only when consent information was supplied and has automation
            // enabled, and the activity is passed only through a weak reference.
            if (consentInformation != null && consentInformation.isCMPAutomationEnabled) {
                ServiceLocator.cmpAutomation.value.start(
                    WeakReference(activity),
                    activity.application,
                    settings.consentInformation
                )
            }
        }
        // Normalization runs a second time, after the consent steps and just before mediation
        // starts.
        ServiceLocator.normalizationPipeline.execute()
        mediationInitializer.startMediation(activity, settings, onSuccess, onFailure)
    }
}
