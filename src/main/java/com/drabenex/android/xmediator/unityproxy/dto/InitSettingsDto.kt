/*
 * Turns the init settings the Unity side sends into the SDK's InitSettings.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.InitSettings

/** The init settings the Unity side passes to startWith. */
class InitSettingsDto(
    val userProperties: UserPropertiesDto?,
    val consentInformation: ConsentInformationDto?,
    val clientVersion: String?,
    val test: Boolean,
    val verbose: Boolean,
) {
    /**
     * Nested DTOs are converted only when present and absent ones stay null, while the other
     * fields are copied as given.
     */
    internal fun toInitSettings(): InitSettings = InitSettings(
        userProperties = userProperties?.toUserProperties(),
        consentInformation = consentInformation?.toConsentInformation(),
        clientVersion = clientVersion,
        test = test,
        verbose = verbose,
    )
}
