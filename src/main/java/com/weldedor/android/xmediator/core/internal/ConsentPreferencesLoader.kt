package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class ConsentPreferencesLoader(
    private val consentState: ConsentPreferenceReader,
    private val callback: ConfigHolder
) {

    /**
     * Loads consent-related preferences into the consent state and applies them.
     *
     * Reads TCF (tc/addtl), US privacy, GDPR applies, and optional GPP-related strings from shared preferences and updates the consent state. If the GPP string feature toggle is enabled, also loads GPP string and section ID. After updating the consent state, calls `applyTo` on the consent state with the provided callback.
     */
    public fun load() {
        // Keys follow the IAB TCF, US Privacy and GPP shared preference names, so renaming them
        // stops consent from being read.
        consentState.tcString.set(consentState.preferences.value.getString("IABTCF_TCString", null))
        consentState.addtlConsent.set(consentState.preferences.value.getString("IABTCF_AddtlConsent", null))
        consentState.usPrivacy.set(consentState.preferences.value.getString("IABUSPrivacy_String", null))
        // -1 stands for an unset gdprApplies, keeping it distinct from the stored 0 and 1 values.
        consentState.gdprApplies.set(consentState.preferences.value.getInt("IABTCF_gdprApplies", -1))
        // With the toggle off, the GPP fields keep their earlier values and are not cleared.
        if (XMediatorToggles.isConsentGppStringEnabled) {
            consentState.gppString.set(consentState.preferences.value.getString("IABGPP_HDR_GppString", null))
            consentState.gppSectionId.set(consentState.preferences.value.getString("IABGPP_GppSID", null))
        }
        // Runs last so the callback sees every field that was just loaded.
        consentState.applyTo(callback)
    }
}
