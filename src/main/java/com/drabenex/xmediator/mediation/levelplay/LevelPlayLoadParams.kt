/*
 * Turns the loosely typed parameter map for a single ad load into a typed LevelPlayLoadParams.
 * createFrom fails only when adunit_id is absent; every other field falls back to null, false or
 * an empty map when its key is missing or malformed.
 */
package com.drabenex.xmediator.mediation.levelplay

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.ironsource.Consent

data class LevelPlayLoadParams(
    val adUnitId: String,
    val consent: Consent,
    val adSpace: String?,
    val priceFloor: Double?,
    val apsSlotId: String?,
    val enableAutorefresh: Boolean,
    val userCustomProperties: Map<String, Any>
) {
    companion object {

        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, LevelPlayLoadParams> {
            // A null value counts as missing; any other value is stringified, so a number is
            // accepted as the id.
            val adUnitId = params["adunit_id"]?.toString() ?: return error(AdapterLoadError.InvalidConfiguration)
            val adSpace = params["adapter_ad_space"]?.toString()
            // A floor that does not parse, such as "abc", becomes null instead of failing the
            // load.
            val priceFloor = params["_pf"]?.toString()?.toDoubleOrNull()
            val apsSlotId = params["aps_slot_id"]?.toString()
            val globalEnabledAutorefresh = params["enable_autorefresh"]?.toString()?.toBoolean() ?: false
            // Either flag enables autorefresh; toBoolean accepts only "true" in any case, so
            // "TRUE" enables it and "yes" does not.
            val enableAutorefresh =
                (params["adapter_levelplay_enable_autorefresh"]?.toString()?.toBoolean() ?: false) || globalEnabledAutorefresh
            val userCustomProperties = getUserCustomProperties(params)

            return success(
                LevelPlayLoadParams(
                    adUnitId = adUnitId,
                    consent = Consent.createFrom(params),
                    adSpace = adSpace,
                    priceFloor = priceFloor,
                    apsSlotId = apsSlotId,
                    enableAutorefresh = enableAutorefresh,
                    userCustomProperties = userCustomProperties
                )
            )
        }

        /**
         * Only the presence of the enabled key matters, even with a false or null value; the elvis
         * applies to the whole if, so a missing key or a non-map value both yield an empty map.
         */
        private fun getUserCustomProperties(params: Map<String, Any?>) =
            if (params.containsKey("adapter_levelplay_user_custom_properties_enabled")) {
                params["adapter_user_custom_properties"] as? Map<String, Any>
            } else {
                null
            } ?: emptyMap()
    }
}
