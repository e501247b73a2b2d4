/*
 * Builds per-load Unity settings from a string map: placement_id must be present and non-blank,
 * otherwise InvalidConfiguration is returned, while adm and adm_url are optional and passed
 * through unchanged, possibly null.
 */
package com.drabenex.xmediator.mediation.unity

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class UnityLoadParams(
    val placementId: String,
    val adString: String?,
    val adStringUrl: String?
) {
    companion object {
        fun createFrom(params: Map<String, String>): Either<AdapterLoadError, UnityLoadParams> {
            val placementId = params["placement_id"]
            val adString = params["adm"]
            val adStringUrl = params["adm_url"]
            // A whitespace-only placement such as " " is rejected, and nothing requires adm or
            // adm_url to be set.
            if (!placementId.isNullOrBlank()) {
                return UnityLoadParams(placementId, adString, adStringUrl).success()
            }
            return AdapterLoadError.InvalidConfiguration.error()
        }
    }
}
