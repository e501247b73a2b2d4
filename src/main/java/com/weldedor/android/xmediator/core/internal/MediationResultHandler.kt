/*
 * Plain Function1 that forwards each mediation result to the coordinator's completeMediation, so
 * it can serve as a callback.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.MediationResult

internal class MediationResultHandler(private val coordinator: MediationInitCoordinator)
    : Function1<MediationResult, Unit> {
    override fun invoke(mediationResult: MediationResult) {
        coordinator.completeMediation(mediationResult)
    }
}
