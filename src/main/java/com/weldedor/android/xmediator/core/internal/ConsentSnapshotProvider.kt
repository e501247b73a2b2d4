/*
 * Builds consent snapshots that join stored consent information with CMP strings read from
 * callback. Both builders assemble CmpConsent and CmpEnrichedConsent the same way; the suspend one
 * loads consent through the repository, while the plain one takes the cached value or a new
 * ConsentInformation.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.utils.XMediatorToggles

/**
 * Construye el snapshot del consentimiento enriquecido con los datos del CMP.
 */
internal class ConsentSnapshotProvider(
    private val preferences: ConsentInformationRepository,
    private val callback: ConfigSource2
) : StatsCallback {
    suspend fun buildSnapshotSuspend(): CmpEnrichedConsent {
        val base = preferences.loadConsentInformation()

        // With the CMP toggle off, a default CmpConsent is used and callback is not read at all.
        val cmpInfo = if (!XMediatorToggles.isCMPConsentStringEnabled) {
            CmpConsent()
        } else {
            val limit = callback.limit
            // A negative limit becomes a null gdprApplies: -1 gives null, while 0 or 1 pass
            // through unchanged.
            CmpConsent(
                gdprApplies = if (limit >= 0) limit else null,
                tcString = callback.unit,
                gppSectionId = callback.label,
                gppString = callback.source,
                additionalConsentString = callback.key,
                usPrivacyString = callback.type
            )
        }
        
        return CmpEnrichedConsent(
            consentInformation = base,
            cmpConsent = cmpInfo,
            economicArea = preferences.cachedConsentString,
            cmpAutomationResult = preferences.consentSettings
        )
    }

    fun buildSnapshot(): CmpEnrichedConsent {
        // Uses a new ConsentInformation when cachedConsentInformation is null, rather than loading
        // it as the suspend builder does.
        val base = preferences.cachedConsentInformation ?: ConsentInformation()
        val cmpInfo = if (!XMediatorToggles.isCMPConsentStringEnabled) {
            CmpConsent()
        } else {
            val limit = callback.limit
            CmpConsent(
                gdprApplies = if (limit >= 0) limit else null,
                tcString = callback.unit,
                gppSectionId = callback.label,
                gppString = callback.source,
                additionalConsentString = callback.key,
                usPrivacyString = callback.type
            )
        }
        return CmpEnrichedConsent(
            consentInformation = base,
            cmpConsent = cmpInfo,
            economicArea = preferences.cachedConsentString,
            cmpAutomationResult = preferences.consentSettings
        )
    }
}
