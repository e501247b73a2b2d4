/*
 * Carries consent flags between the core ConsentInformation and a DTO, converting the optional CMP
 * debug settings in each direction.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.ConsentInformation

class ConsentInformationDto(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val isCMPAutomationEnabled: Boolean?,
    val cmpDebugSettingDto: CMPDebugSettingDto?,
) {

    /**
     * Only the CMP automation flag gets a default: null becomes false, while the other flags pass
     * through unchanged, null included.
     */
    internal fun toConsentInformation(): ConsentInformation = ConsentInformation(
        hasUserConsent,
        doNotSell,
        isChildDirected,
        isCMPAutomationEnabled ?: false,
        cmpDebugSettingDto?.toCMPDebugSettings(),
    )

    companion object {
        // A null debug setting stays null instead of being converted.
        internal fun from(consentInformation: ConsentInformation): ConsentInformationDto =
            ConsentInformationDto(
                hasUserConsent = consentInformation.hasUserConsent,
                doNotSell = consentInformation.doNotSell,
                isChildDirected = consentInformation.isChildDirected,
                isCMPAutomationEnabled = consentInformation.isCMPAutomationEnabled,
                cmpDebugSettingDto = consentInformation.cmpDebugSettings?.let { CMPDebugSettingDto.from(it) },
            )
    }
}
