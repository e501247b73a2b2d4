/*
 * Parses the string map given to a Facebook adapter into FacebookLoadParams and returns an Either
 * that holds the params on success or InvalidConfiguration on error.
 */
package com.drabenex.xmediator.mediation.facebook

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class FacebookLoadParams(
    val placementId: String,
    val payload: String?,
    val isTest: Boolean
) {
    companion object {
        fun createFrom(params: Map<String, String>): Either<AdapterLoadError, FacebookLoadParams> {
            val placementId = params["placement_id"]
            val payload = params["payload"]
            // A missing test key gives false; toBoolean is true only for "true" in any letter
            // case, so any other text also gives false.
            val isTest = params["test"]?.toBoolean() ?: false
            // Only placement_id is required: a null, empty or whitespace-only value fails, while a
            // missing payload just stays null.
            return if (!placementId.isNullOrBlank()) {
                FacebookLoadParams(
                    placementId = placementId,
                    payload = payload,
                    isTest = isTest
                ).success()
            } else {
                AdapterLoadError.InvalidConfiguration.error()
            }
        }
    }
}
