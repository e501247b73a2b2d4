/*
 * Implements the CMPProvider contract using Google's User Messaging Platform SDK. Consent-state
 * queries and reset go straight to the ConsentInformation for the given context.
 * requestConsentInfoUpdate hands back a CompletableDeferred that the SDK listeners complete, while
 * the two form methods suspend on the main dispatcher until the form callback resumes them.
 * Activities arrive only as WeakReferences and are read once per call; if one has been collected,
 * the call returns the activity-not-found error without reaching the SDK. Every SDK outcome is
 * turned into the core Either type.
 */
package com.weldedor.xmediator.tools.ump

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
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import java.lang.ref.WeakReference
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class XMediatorGoogleUMPStandaloneCMPProvider : CMPProvider {

    /**
     * The activity reference is ignored; the answer comes only from the application's consent
     * information.
     */
    override fun canRequestAds(
        activityWeakReference: WeakReference<Activity>,
        application: Application
    ): Boolean {
        return UserMessagingPlatform.getConsentInformation(application).canRequestAds()
    }

    /**
     * True only for the REQUIRED status; any other requirement status gives false.
     */
    override fun isPrivacyFormAvailable(context: Context): Boolean {
        return UserMessagingPlatform.getConsentInformation(context)
            .privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
    }

    override fun requestConsentInfoUpdate(
        activityWeakReference: WeakReference<Activity>,
        application: Application,
        params: CMPParams
    ): CompletableDeferred<Either<CMPError, Unit>> {
        // The deferred is created before the activity check so that a missing activity still
        // returns an already-completed deferred.
        val requestConsentDeferred = CompletableDeferred<Either<CMPError, Unit>>()
        val activity = activityWeakReference.get()
        if (activity == null) {
            requestConsentDeferred.complete(activityNotFound())
            return requestConsentDeferred
        }

        // Each listener completes the deferred; CompletableDeferred ignores a second complete
        // call.
        UserMessagingPlatform.getConsentInformation(application).requestConsentInfoUpdate(
            activity,
            crateRequestParameters(params, application),
            {
                requestConsentDeferred.complete(success(Unit))
            },
            { error ->
                requestConsentDeferred.complete(requestConsentInfoError(error))
            }
        )

        return requestConsentDeferred
    }

    override suspend fun gatherConsentIfRequired(
        activityWeakReference: WeakReference<Activity>,
        application: Application
    ): Either<CMPError, Unit> {
        // Returns early, before switching dispatchers, when the activity has been collected.
        val activity = activityWeakReference.get() ?: return activityNotFound()
        // The form is loaded and shown from the main dispatcher; the callback's mapped result is
        // passed to the continuation supplied by wrapCallback.
        return withContext(Dispatchers.Main) {
            wrapCallback(coroutineContext) { continuation ->
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                    XMediatorLogger.debug(Category.UMP) { "gatherConsentIfRequired: $formError" }
                    continuation.resume(handleFormResult(formError))
                }
            }
        }
    }

    override suspend fun showPrivacyOptionsForm(
        activityWeakReference: WeakReference<Activity>,
        application: Application
    ): Either<CMPError, Unit> {
        val activity = activityWeakReference.get() ?: return activityNotFound()
        // Logs the fixed string returned by getCMPVersion.
        XMediatorLogger.debug(Category.UMP) { "showPrivacyOptionsForm with version: ${getCMPVersion()}" }
        return withContext(Dispatchers.Main) {
            wrapCallback(coroutineContext) { continuation ->
                UserMessagingPlatform.showPrivacyOptionsForm(activity) { formError ->
                    continuation.resume(handleFormResult(formError))
                }
            }
        }
    }

    /**
     * Clears the consent information held for this context.
     */
    override fun reset(context: Context) {
        UserMessagingPlatform.getConsentInformation(context).reset()
    }

    override fun getCMPName(): String = CMP_NAME

    /**
     * A constant string, not read from the SDK.
     */
    override fun getCMPVersion(): String = "3.2.0"

    /**
     * A null FormError maps to success(Unit), and a non-null one maps to a ShowPrivacyFormFailed
     * error. Both form methods share this mapping.
     */
    private fun handleFormResult(formError: FormError?): Either<CMPError, Unit> {
        formError?.let {
            val errorPrivacyFormFailed = presentPrivacyFormFailed(formError)
            if (errorPrivacyFormFailed != null) {
                return errorPrivacyFormFailed
            }
        }
        return success(Unit)
    }

    /**
     * Keeps the SDK error code and message unchanged inside the CMPError.
     */
    private fun presentPrivacyFormFailed(formError: FormError): Either.Error<CMPError>? {
        return error(
            CMPError.ShowPrivacyFormFailed(
                formError.errorCode,
                formError.message
            )
        )
    }

    private fun activityNotFound(): Either.Error<CMPError> {
        // Uses code 999 and the fixed message. requestConsentInfoUpdate and both form methods all
        // return this same ShowPrivacyFormFailed error when the activity is gone.
        return error(CMPError.ShowPrivacyFormFailed(ACTIVITY_NOT_FOUND_CODE, ACTIVITY_NOT_FOUND))
    }

    private fun crateRequestParameters(
        params: CMPParams,
        context: Context
    ): ConsentRequestParameters {
        // isChildDirected is passed as the under-age tag. The debug settings may be null when no
        // debug geography was supplied.
        return ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(params.isChildDirected)
            .setConsentDebugSettings(createConsentDebugSettings(params, context))
            .build()
    }

    private fun createConsentDebugSettings(
        params: CMPParams,
        context: Context
    ): ConsentDebugSettings? {
        // Debug settings are built only when both cmpDebugSettings and its geography are non-null;
        // otherwise null is returned.
        val debugGeography = params.cmpDebugSettings?.cmpDebugGeography

        return debugGeography
            ?.let {
                ConsentDebugSettings.Builder(context)
                    .setDebugGeography(mapDebugGeography(debugGeography))
                    .setForceTesting(true)
                    .build()
            }
    }

    // Maps to the UMP debug geography codes
    private fun mapDebugGeography(geography: CMPDebugGeography): Int {
        // NotEEA and Other both map to 4, and any value not listed maps to 0.
        return when (geography) {
            CMPDebugGeography.EEA -> 1
            CMPDebugGeography.NotEEA -> 4
            CMPDebugGeography.RegulatedUSState -> 3
            CMPDebugGeography.Other -> 4
            else -> 0
        }
    }

    /**
     * Used only for the update failure listener, so update failures carry RequirementsUpdateFailed
     * rather than ShowPrivacyFormFailed.
     */
    private fun requestConsentInfoError(formError: FormError): Either.Error<CMPError> {
        return error(
            CMPError.RequirementsUpdateFailed(
                formError.errorCode,
                formError.message
            )
        )
    }

    companion object {
        /**
         * The value returned by getCMPName.
         */
        const val CMP_NAME = "UMP"
        const val ACTIVITY_NOT_FOUND = "Activity not found."
        const val ACTIVITY_NOT_FOUND_CODE = 999
    }
}
