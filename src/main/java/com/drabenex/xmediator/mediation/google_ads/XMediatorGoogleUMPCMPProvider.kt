/*
 * Adapts Google's User Messaging Platform consent SDK to the CMPProvider contract and turns its
 * callbacks and form outcomes into Either results. The suspend methods take the Activity from a
 * weak reference, switch to the main dispatcher and hand off to gatherConsent or
 * showPrivacyOptions, passing this provider along. requestConsentInfoUpdate instead returns a
 * CompletableDeferred at once, and one of the SDK's two callbacks completes it later. Consent
 * state lives in the SDK's ConsentInformation, fetched from a context on each call, so
 * canRequestAds, isPrivacyFormAvailable and reset all read or clear that one shared state.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.api.entities.CMPDebugGeography
import com.drabenex.xmediator.core.domain.cmp.CMPError
import com.drabenex.xmediator.core.domain.cmp.CMPParams
import com.drabenex.xmediator.core.domain.cmp.CMPProvider
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.mediation.google_ads.internal.gatherConsent
import com.drabenex.xmediator.mediation.google_ads.internal.showPrivacyOptions
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import java.lang.ref.WeakReference
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class XMediatorGoogleUMPCMPProvider : CMPProvider {
    override fun getCMPVersion(): String = "25.5.0.1"

    override fun getCMPName(): String = CMP_NAME

    override suspend fun gatherConsentIfRequired(
        activityWeakReference: WeakReference<Activity>,
        application: Application
    ): Either<CMPError, Unit> {
        // The weak reference is resolved before any dispatcher switch, so a collected Activity
        // fails at once without touching the main thread.
        val activity = activityWeakReference.get()
        return if (activity != null) {
            // The hand-off runs under Dispatchers.Main and suspends the caller until its result
            // comes back.
            withContext(Dispatchers.Main) {
                gatherConsent(activity, this@XMediatorGoogleUMPCMPProvider)
            }
        } else {
            // This gathering path reports a missing Activity as ShowPrivacyFormFailed with code
            // 999, the same as the other Activity paths.
            CMPError.ShowPrivacyFormFailed(
                ACTIVITY_NOT_FOUND_CODE,
                ACTIVITY_NOT_FOUND
            ).error()
        }
    }

    override suspend fun showPrivacyOptionsForm(
        activityWeakReference: WeakReference<Activity>,
        application: Application
    ): Either<CMPError, Unit> {
        val activity = activityWeakReference.get()
        return if (activity != null) {
            withContext(Dispatchers.Main) {
                showPrivacyOptions(activity, this@XMediatorGoogleUMPCMPProvider)
            }
        } else {
            CMPError.ShowPrivacyFormFailed(
                ACTIVITY_NOT_FOUND_CODE,
                ACTIVITY_NOT_FOUND
            ).error()
        }
    }

    /**
     * The Activity reference is ignored and only the application context is used, so this answer
     * does not depend on the Activity still being alive.
     */
    override fun canRequestAds(
        activityWeakReference: WeakReference<Activity>,
        application: Application
    ): Boolean = UserMessagingPlatform.getConsentInformation(application).canRequestAds()

    override fun isPrivacyFormAvailable(context: Context): Boolean {
        val consentInformation = UserMessagingPlatform.getConsentInformation(context)
        // Only REQUIRED gives true; any other status, including one that has not been set by an
        // update yet, gives false.
        return consentInformation.privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
    }

    override fun requestConsentInfoUpdate(
        activityWeakReference: WeakReference<Activity>,
        application: Application,
        params: CMPParams,
    ): CompletableDeferred<Either<CMPError, Unit>> {
        // The caller gets this deferred back right away and awaits it until a callback or the
        // missing-Activity branch completes it.
        val deferred = CompletableDeferred<Either<CMPError, Unit>>()

        val activity = activityWeakReference.get()
        if (activity != null) {
            val consentInformation = UserMessagingPlatform.getConsentInformation(application)

            // Debug settings are built only when a debug geography is given; otherwise null is
            // passed and no test mode is set.
            val debugSettings =
                params.cmpDebugSettings?.cmpDebugGeography?.let { debugGeography ->
                    ConsentDebugSettings.Builder(application)
                        .setDebugGeography(
                            when (debugGeography) {
                                CMPDebugGeography.EEA -> ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA
                                // NotEEA and Other both map to DEBUG_GEOGRAPHY_OTHER, so those two
                                // values behave identically.
                                CMPDebugGeography.NotEEA -> ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_OTHER
                                CMPDebugGeography.RegulatedUSState -> ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_REGULATED_US_STATE
                                CMPDebugGeography.Other -> ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_OTHER
                                else -> ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED
                            }
                        )
                        .setForceTesting(true)
                        .build()
                }

            val requestParameters =
                ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(params.isChildDirected)
                    .setConsentDebugSettings(debugSettings)
                    .build()

            // A success completes the deferred with success(Unit). A failure becomes
            // RequirementsUpdateFailed, not ShowPrivacyFormFailed, which keeps update errors apart
            // from form errors.
            consentInformation.requestConsentInfoUpdate(
                activity,
                requestParameters,
                { completeWithSuccess(deferred) },
                { formError -> completeWithRequirementsError(deferred, this, formError) }
            )
        } else {
            // The deferred is already complete when it is returned, so awaiting it does not
            // suspend.
            CMPError.ShowPrivacyFormFailed(
                ACTIVITY_NOT_FOUND_CODE,
                ACTIVITY_NOT_FOUND
            ).error().also { deferred.complete(it) }
        }

        return deferred
    }

    override fun reset(context: Context) {
        UserMessagingPlatform.getConsentInformation(context).reset()
    }

    // Maps the outcome of a shown UMP form to a result; a null error means success.
    internal fun handleFormResult(formError: FormError?): Either<CMPError, Unit> =
        formError?.let {
            // The SDK's error code and message are passed through unchanged.
            CMPError.ShowPrivacyFormFailed(it.errorCode, it.message).error()
        } ?: success(Unit)

    companion object {
        const val CMP_NAME = "UMP"
        const val ACTIVITY_NOT_FOUND_CODE = 999
        const val ACTIVITY_NOT_FOUND = "Activity not found."

        fun completeWithSuccess(deferred: CompletableDeferred<Either<CMPError, Unit>>) {
            deferred.complete(success(Unit))
        }

        fun completeWithRequirementsError(
            deferred: CompletableDeferred<Either<CMPError, Unit>>,
            provider: XMediatorGoogleUMPCMPProvider,
            formError: FormError
        ) {
            val errorCode = formError.errorCode
            val errorMessage = formError.message
            // complete only takes effect on the first call, so a later callback could not replace
            // an earlier result.
            deferred.complete(CMPError.RequirementsUpdateFailed(errorCode, errorMessage).error())
        }
    }
}
