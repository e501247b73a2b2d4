/*
 * Turns a waterfall instance's raw params map into Pangle load params. The result is an
 * InvalidConfiguration error when placement_id is missing, is not a string, or is blank.
 */
package com.drabenex.xmediator.mediation.pangle.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/** A waterfall instance's Pangle placement; a missing or blank one is an invalid configuration. */
data class PangleLoadParams(val placementId: String) {
    companion object {
        /**
         * Example: a placement_id of "  " or 42 gives InvalidConfiguration, while "abc" succeeds
         * with placementId abc.
         */
        fun createFrom(params: Map<String, Any>): Either<AdapterLoadError, PangleLoadParams> =
            (params["placement_id"] as? String)?.takeIf { it.isNotBlank() }?.let { PangleLoadParams(it).success() }
                ?: AdapterLoadError.InvalidConfiguration.error()
    }
}
