/*
 * Builds Unity initialization settings from a loosely typed map, requiring a non-blank game_id;
 * the test and verbose flags go through toString, so a missing flag is false, both "TRUE" and true
 * count as true, and "1" is false.
 */
package com.drabenex.xmediator.mediation.unity

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class UnityInitParams(
    val gameId: String,
    val isTest: Boolean,
    val isVerbose: Boolean
) {
    companion object {
        fun createFrom(params: Map<String, Any>?): Either<AdapterLoadError, UnityInitParams> {
            val gameId = params?.get("game_id")?.toString()
            val isTest = params?.get("test")?.toString().toBoolean()
            val isVerbose = params?.get("verbose")?.toString().toBoolean()
            if (!gameId.isNullOrBlank()) {
                return UnityInitParams(gameId, isTest, isVerbose).success()
            }
            // A null map, a missing id or a blank id all end here.
            return AdapterLoadError.InvalidConfiguration.error()
        }
    }
}
