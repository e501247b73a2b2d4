/*
 * Bundles consent information with the CMP consent, an optional economic area and an optional CMP
 * automation result.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.consent.EconomicArea

internal data class CmpEnrichedConsent(
    val consentInformation: ConsentInformation,
    val cmpConsent: CmpConsent,
    val economicArea: EconomicArea?,
    val cmpAutomationResult: CmpAutomationResult?,
) {
    /**
     * The printed prefix is "CMPEnrichedConsent", with capital CMP, so log searches must use that
     * spelling.
     */
    override fun toString(): String =
        "CMPEnrichedConsent(consentInformation=$consentInformation, cmpConsent=$cmpConsent, economicArea=${economicArea ?: "null"}, cmpAutomationResult=$cmpAutomationResult)"
}
