// Stand-in for Google's User Messaging Platform (a consent service): the members the UMP CMP tool
// calls. A consent-info update succeeds and marks consent as required; the consent form, when required, is answered as the test
// sets `formConsents` (true: the user consents; false, the default: the form is closed without consenting, consent stays
// required); the privacy options form shows and closes. One consent state per process; `reset` clears it. A test sets
// `updateError` to have consent-info updates fail with that UMP error; `privacyFormShows` counts the privacy options forms shown.
package com.google.android.ump

import android.app.Activity
import android.content.Context

object UserMessagingPlatform {
    internal val consentInformation = StandInConsentInformation()

    @JvmStatic
    @Volatile
    var updateError: FormError? = null

    @JvmStatic
    @Volatile
    var privacyFormShows = 0

    @JvmStatic
    @Volatile
    var formConsents = false

    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation = consentInformation

    @JvmStatic
    fun loadAndShowConsentFormIfRequired(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) {
        activity.runOnUiThread {
            if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED && formConsents) {
                consentInformation.consentStatus = ConsentInformation.ConsentStatus.OBTAINED
            }
            listener.onConsentFormDismissed(null)
        }
    }

    @JvmStatic
    fun showPrivacyOptionsForm(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) {
        activity.runOnUiThread {
            privacyFormShows++
            listener.onConsentFormDismissed(null)
        }
    }
}

/** Consent form callbacks. */
object ConsentForm {
    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(formError: FormError?)
    }
}

/** A UMP error: its code and message. */
class FormError(val errorCode: Int, val message: String)

/**
 * Unlike the SDK's interface, this one has no getConsentStatus or isConsentFormAvailable; the
 * status lives only on StandInConsentInformation.
 */
interface ConsentInformation {
    enum class PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
        const val OBTAINED = 3
    }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(formError: FormError)
    }

    val privacyOptionsRequirementStatus: PrivacyOptionsRequirementStatus

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener,
    )

    fun canRequestAds(): Boolean

    fun reset()
}

internal class StandInConsentInformation : ConsentInformation {
    @Volatile
    var consentStatus = ConsentInformation.ConsentStatus.UNKNOWN

    /**
     * Derived from the consent status alone: REQUIRED only after the form obtained consent. In the
     * SDK, the consent-info update sets this from the user's region.
     */
    override val privacyOptionsRequirementStatus: ConsentInformation.PrivacyOptionsRequirementStatus
        get() = if (consentStatus == ConsentInformation.ConsentStatus.OBTAINED) ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
        else ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED

    override fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: ConsentInformation.OnConsentInfoUpdateSuccessListener,
        onFailure: ConsentInformation.OnConsentInfoUpdateFailureListener,
    ) {
        // params is never read, so the debug geography and under-age tag change nothing: UNKNOWN
        // always becomes REQUIRED. In the SDK, a device outside regulated regions can come back
        // NOT_REQUIRED.
        activity.runOnUiThread {
            val error = UserMessagingPlatform.updateError
            if (error != null) return@runOnUiThread onFailure.onConsentInfoUpdateFailure(error)
            if (consentStatus == ConsentInformation.ConsentStatus.UNKNOWN) consentStatus = ConsentInformation.ConsentStatus.REQUIRED
            onSuccess.onConsentInfoUpdateSuccess()
        }
    }

    override fun canRequestAds(): Boolean =
        consentStatus == ConsentInformation.ConsentStatus.OBTAINED || consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED

    override fun reset() {
        consentStatus = ConsentInformation.ConsentStatus.UNKNOWN
    }
}

/** The parameters of a consent-info update. */
class ConsentRequestParameters private constructor(val tagForUnderAgeOfConsent: Boolean, val consentDebugSettings: ConsentDebugSettings?) {
    class Builder {
        private var underAge = false
        private var debugSettings: ConsentDebugSettings? = null
        fun setTagForUnderAgeOfConsent(underAge: Boolean?) = apply { this.underAge = underAge == true }
        fun setConsentDebugSettings(settings: ConsentDebugSettings?) = apply { debugSettings = settings }
        fun build() = ConsentRequestParameters(underAge, debugSettings)
    }
}

/** Debug geography and forced testing of a consent-info update. */
class ConsentDebugSettings private constructor(val debugGeography: Int, val forceTesting: Boolean) {
    object DebugGeography {
        const val DEBUG_GEOGRAPHY_DISABLED = 0
        const val DEBUG_GEOGRAPHY_EEA = 1
        const val DEBUG_GEOGRAPHY_REGULATED_US_STATE = 3
        const val DEBUG_GEOGRAPHY_OTHER = 4
    }

    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        private var geography = 0
        private var forceTesting = false
        fun setDebugGeography(geography: Int) = apply { this.geography = geography }
        fun setForceTesting(forceTesting: Boolean) = apply { this.forceTesting = forceTesting }
        fun build() = ConsentDebugSettings(geography, forceTesting)
    }
}
