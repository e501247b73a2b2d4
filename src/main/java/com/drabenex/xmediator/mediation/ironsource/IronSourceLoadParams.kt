/*
 * Validates an instance's load config into IronSourceLoadParams or an InvalidConfiguration error.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * An instance's load config: `instance_id` (required) and, for an instance won through server
 * bidding, its bid as the ad markup `adm` (the payload the bidding adapters load).
 */
data class IronSourceLoadParams(
    val instanceId: String,
    val payload: String?
) {
    companion object {
        fun createFrom(params: Map<String, String>): Either<AdapterLoadError, IronSourceLoadParams> {
            val instanceId = params["instance_id"]
            if (instanceId.isNullOrBlank()) return AdapterLoadError.InvalidConfiguration.error()
            // A blank adm counts as none, so payload is null both when the key is absent and when
            // it holds only whitespace; per the class doc, that null marks an instance not won
            // through bidding.
            return IronSourceLoadParams(instanceId, params["adm"]?.takeIf { it.isNotBlank() }).success()
        }
    }
}
