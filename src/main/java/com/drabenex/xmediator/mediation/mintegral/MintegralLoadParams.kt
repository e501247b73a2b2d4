/*
 * Turns the untyped mediation parameter map into typed load settings. A missing or blank unit id
 * gives InvalidConfiguration, and every other field is optional.
 */
package com.drabenex.xmediator.mediation.mintegral

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class MintegralLoadParams(
    val unitId: String,
    val placementId: String?,
    val rewardId: String,
    val bidToken: String?,
    val consent: Consent,
) {
    companion object {
        fun createFrom(params: Map<String, Any>): Either<AdapterLoadError, MintegralLoadParams> {
            // as? maps a value of the wrong type to null, so a non-string unit_id is handled the
            // same as an absent one.
            val unitId = params["unit_id"] as? String
            val placementId = params["placement_id"] as? String
            // A missing reward id becomes an empty string and never causes a failure.
            val rewardId = params["reward_id"] as? String ?: ""
            val bidToken = params["bid_token"] as? String
            val consent = Consent.createFrom(params)

            // For example, unit_id "  " or no unit_id gives the error, while unit_id "a" with no
            // placement or bid token succeeds with those fields null.
            return unitId?.takeIf { it.isNotBlank() }?.let {
                success(
                    MintegralLoadParams(
                        it,
                        placementId,
                        rewardId,
                        bidToken,
                        consent
                    )
                )
            } ?: error(AdapterLoadError.InvalidConfiguration)
        }
    }
}
