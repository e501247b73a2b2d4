package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.MediationResult

/**
 * Container for init replay state.
 *
 * @property success Successful init result to replay.
 * @property mediationResult Mediation result to replay, if any.
 */
data class ReplayResult(
    val success: InitResult.Success,
    val mediationResult: MediationResult?,
) : InitState {
    /**
     * The label reads "Replay" rather than the class name, so log searches must use that label.
     */
    override fun toString(): String {
        return "Replay(success=$success, mediationResult=$mediationResult)"
    }
}
