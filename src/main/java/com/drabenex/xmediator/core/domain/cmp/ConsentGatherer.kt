/*
 * Runs one consent automation pass: it loads a CMP provider and starts a consent requirements
 * update, then either records that ads can already be requested or waits for the update and asks
 * the provider to gather consent. Each outcome is sent to the event dispatcher and stored in the
 * repository's consentSettings, so that value reflects the last finished pass. A mutex lets one
 * pass run at a time; later callers suspend until it ends.
 */
package com.drabenex.xmediator.core.domain.cmp

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.internal.CMPProviderLoader
import com.weldedor.android.xmediator.core.internal.CmpAutomationCategory
import com.weldedor.android.xmediator.core.internal.CmpAutomationResult
import com.weldedor.android.xmediator.core.internal.CmpStatus
import com.weldedor.android.xmediator.core.internal.ConsentAlreadyGathered
import com.weldedor.android.xmediator.core.internal.ConsentGathered
import com.weldedor.android.xmediator.core.internal.ConsentRequest
import com.weldedor.android.xmediator.core.internal.ConsentUpdateFailure
import com.weldedor.android.xmediator.core.internal.GatherConsentFailure
import com.weldedor.android.xmediator.core.internal.ProviderNotFound
import com.weldedor.android.xmediator.core.internal.ConsentInformationRepository
import java.lang.ref.WeakReference
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class ConsentGatherer(private val state: ConsentInformationRepository, private val eventDispatcher: CMPEventDispatcher) {

    // Serializes concurrent consent gathering runs.
    private val mutex = Mutex()

    suspend fun runGatherConsent(
        weakActivity: WeakReference<Activity>,
        application: Application,
        consentInformation: ConsentInformation
    ) {
        // The lock is held across the awaited update and the provider's gather call, so a second
        // run waits for the whole flow; the return below still releases it.
        mutex.withLock {
            val cmpProvider = CMPProviderLoader.loadCmpProvider()
            if (cmpProvider != null) {
                val request = ConsentRequest(weakActivity, application, cmpProvider, consentInformation)
                // The update is started but not awaited here; when ads can already be requested
                // its result is never read.
                val updateInfo = requestConsentInfo(request)
                // Checked right after starting the update, before its result is known.
                if (cmpProvider.canRequestAds(weakActivity, application)) {
                    publishAutomationResult(request, ConsentAlreadyGathered.INSTANCE)
                    val result = CMPConsentResult(CMPConsentResult.Status.AlreadyGathered, true)
                    eventDispatcher.notifyConsentResult(result)
                } else {
                    handleConsentInfoResult(request, updateInfo)
                }
                return
            } else {
                eventDispatcher.dispatchError(
                    CMPError.ConsentGatheringFailed(reason = "CMP Provider not found.")
                )
                logAutomationResult(ProviderNotFound)
                // Without a provider only the vendor result is stored; no name, version or ads
                // flag is passed.
                state.consentSettings = CmpAutomationResult(cmpVendorResult = ProviderNotFound)
            }
        }
    }

    private fun launchConsentCheck(gatherer: ConsentGatherer) {
        // Invoked as the onFormShown callback from callProviderGather; it only tells the
        // dispatcher the form was shown.
        gatherer.eventDispatcher.notifyConsentFormShown()
    }

    private suspend fun handleConsentInfoResult(
        request: ConsentRequest,
        updateInfo: CompletableDeferred<Either<CMPError, Unit>>
    ) {
        // Suspends until the provider completes the deferred; on error no gather is attempted and
        // no consent result is notified.
        when (val result = updateInfo.await()) {
            is Either.Error -> {
                eventDispatcher.dispatchError(result.error)
                logErrorMessage(result.error.reason)
                publishAutomationResult(request, ConsentUpdateFailure.INSTANCE)
            }
            is Either.Success -> { gatherConsentFlow(request) }
        }
    }

    private suspend fun gatherConsentFlow(request: ConsentRequest) {
        when (val result = callProviderGather(request)) {
            is Either.Error -> {
                eventDispatcher.dispatchError(result.error)
                logErrorMessage(result.error.reason)
                publishAutomationResult(request, GatherConsentFailure.instance)
                // A failed gather ends here, so listeners get the error but no CMPConsentResult.
                return
            }
            is Either.Success -> { publishAutomationResult(request, ConsentGathered.INSTANCE) }
        }
        // canRequestAds is read again after gathering, so a Gathered result can carry false if the
        // provider still disallows ads.
        val consentResult = CMPConsentResult(
            CMPConsentResult.Status.Gathered,
            request.provider.canRequestAds(request.activityRef, request.application)
        )
        eventDispatcher.notifyConsentResult(consentResult)
    }

    private suspend fun callProviderGather(request: ConsentRequest): Either<CMPError, Unit> {
        XMediatorLogger.info(Category(CmpAutomationCategory.TAG)) { "Gather consent if required called..." }
        // Inside the lambda this is the ConsentGatherer, so the callback reports through this
        // instance's dispatcher.
        return request.provider.gatherConsentIfRequired(request.activityRef, request.application) { launchConsentCheck(this) }
    }

    private fun requestConsentInfo(request: ConsentRequest): CompletableDeferred<Either<CMPError, Unit>> {
        XMediatorLogger.info(Category(CmpAutomationCategory.TAG)) { "Consent requirements update requested..." }
        // A missing child-directed flag is sent to the provider as false.
        val isChildDirected = request.consentInformation.isChildDirected ?: false
        return request.provider.requestConsentInfoUpdate(
            request.activityRef,
            request.application,
            CMPParams(isChildDirected, request.consentInformation.cmpDebugSettings)
        )
    }

    private fun publishAutomationResult(request: ConsentRequest, status: CmpStatus) {
        logAutomationResult(status)
        // The ads flag is queried from the provider on every publish, so the stored value matches
        // the moment each outcome is recorded.
        state.consentSettings = CmpAutomationResult(
            cmpVendorResult = status,
            cmpName = request.provider.getCMPName(),
            cmpVersion = request.provider.getCMPVersion(),
            canRequestAds = request.provider.canRequestAds(request.activityRef, request.application)
        )
    }

    private fun logAutomationResult(status: CmpStatus) =
        XMediatorLogger.info(Category(CmpAutomationCategory.TAG)) { "CMP Automation complete! Result: ${status.value}" }

    private fun logErrorMessage(message: String) =
        XMediatorLogger.error(Category(CmpAutomationCategory.TAG)) { "Error: $message" }
}
