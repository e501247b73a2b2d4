/*
 * Adapts the coordinator to a plain (MediationResult) -> Unit function by forwarding each result
 * to completeMediation.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.MediationResult

internal class MediationResultFunction(val receiver: MediationInitCoordinator) :
    (MediationResult) -> Unit {
    override fun invoke(p1: MediationResult) {
        receiver.completeMediation(p1)
    }
}
