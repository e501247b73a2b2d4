/*
 * Builds per-load ad settings from a parameter map. It returns null when "placement_id" is
 * missing, not a String or blank, and ad markup stays null when absent.
 */
package com.drabenex.xmediator.mediation.vungle.entities

class VungleLoadParams(
    val placementId: String,
    val adMarkup: String?,
    val test: Boolean,
    val verbose: Boolean,
    val consent: Consent,
    val useApplicationContextForBanner: Boolean,
    val useApplicationContextForFullscreen: Boolean,
) {
    companion object {
        fun createFrom(params: Map<String, Any?>): VungleLoadParams? {
            val placementId = params["placement_id"] as? String

            // Only String entries are read for test and verbose, so a Boolean entry counts as
            // false.
            val test = (params["test"] as? String)?.toBoolean() ?: false
            val verbose = (params["verbose"] as? String)?.toBoolean() ?: false
            val adMarkup = params["ad_markup"] as? String
            // Consent is read before the placement check, updating the shared vendor id even when
            // null is returned.
            val consent = Consent.createFrom(params)
            // These flags go through toString, so either a Boolean true or the string "TRUE"
            // enables them; absence or any other value gives false.
            val useApplicationContextForBanner = ((params["adapter_vungle_use_application_context_for_banner"]?.toString())?.toBoolean()) ?: false
            val useApplicationContextForFullscreen = ((params["adapter_vungle_use_application_context_for_fullscreen"]?.toString())?.toBoolean()) ?: false

            return if (placementId.isNullOrBlank()) {
                null
            } else {
                VungleLoadParams(placementId, adMarkup, test, verbose, consent, useApplicationContextForBanner, useApplicationContextForFullscreen)
            }
        }
    }
}
