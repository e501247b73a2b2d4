/*
 * Turns a loosely typed parameter map into AdSimulationInitParams and always returns it as a
 * success, so bad values never cause an error.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class AdSimulationInitParams(
    val initFailed: Boolean,
    val initTime: Long
) {
    companion object {
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError.InvalidConfiguration, AdSimulationInitParams> {
            // A missing key becomes "null" and parses false; only "true", in any case, gives true.
            val initFailed = params["init_failed"].toString().toBoolean()
            // A missing or non-numeric value falls back to 0.
            val initTime = params["init_time"].toString().toLongOrNull() ?: 0L

            return success(
                AdSimulationInitParams(
                    initFailed = initFailed,
                    initTime = initTime
                )
            )
        }
    }
}
