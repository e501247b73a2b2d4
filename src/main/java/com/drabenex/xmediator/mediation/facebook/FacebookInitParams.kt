/*
 * Turns the Facebook network's raw init params into FacebookInitParams and fails only when the map
 * itself is null.
 */
package com.drabenex.xmediator.mediation.facebook

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/** The init params: the placement ids the SDK warms up (comma-separated) and the mediation service name. */
data class FacebookInitParams(
    val placementIds: Set<String>,
    val mediationName: String
) {
    companion object {
        fun createFrom(params: Map<String, String>?): Either<AdapterLoadError, FacebookInitParams> {
            params ?: return AdapterLoadError.InvalidConfiguration.error()
            // An absent key gives an empty set. For example, " a, ,b,a" becomes {a, b}: whitespace
            // is trimmed, blanks are dropped and duplicates collapse.
            val placementIds = params["placement_ids"].orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }.toSet()
            return FacebookInitParams(placementIds, params["mediation_name"] ?: "xmediator").success()
        }
    }
}
