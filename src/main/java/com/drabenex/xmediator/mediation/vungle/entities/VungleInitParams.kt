/*
 * Builds initialisation settings from an optional parameter map. It returns null when the map is
 * missing or lacks a non-blank "app_id".
 */
package com.drabenex.xmediator.mediation.vungle.entities

class VungleInitParams(val appId: String, val test: Boolean, val verbose: Boolean, val consent: Consent) {
    companion object {
        fun createFrom(params: Map<String, Any?>?): VungleInitParams? =
            params?.let {
                val appId = it["app_id"] as? String
                // Only a String equal to "true", ignoring case, gives true; a missing, non-String
                // or other value gives false.
                val test = (it["test"] as? String)?.toBoolean() ?: false
                val verbose = (it["verbose"] as? String)?.toBoolean() ?: false
                // Consent is parsed before the app id check, so the vendor id may be recorded even
                // when null is returned.
                val consent = Consent.createFrom(it)

                return if (appId.isNullOrBlank()) {
                    null
                } else {
                    VungleInitParams(appId, test, verbose, consent)
                }
            }
    }
}
