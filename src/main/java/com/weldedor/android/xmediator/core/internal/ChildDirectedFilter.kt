/*
 * Returns the device settings with the advertising identifier cleared when the loaded consent
 * information marks traffic as child-directed, and returns them unchanged otherwise.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.ConsentInformation

internal class ChildDirectedFilter(
    private val informationProvider: ConsentInformationRepository
): Marker22 {
    suspend fun filterForChildDirected(settings: Device): Device {
        val consentInformation: ConsentInformation = informationProvider.loadConsentInformation()
        // Only an explicit true clears the identifier, while false and null both keep the
        // settings.
        return if (consentInformation.isChildDirected == true) {
            // The advertising identifier is cleared for child-directed traffic
            settings.copy(xifa = "")
        } else {
            settings
        }
    }
}
