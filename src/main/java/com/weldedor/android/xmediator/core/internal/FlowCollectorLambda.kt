/*
 * Collects the owner's ad state changes until the flow ends or the caller is cancelled, and
 * completes the pending request for the ad's container id on each AdState.Closed change.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

private class FlowCollectorLambda(private val owner: AdStateHandler) {

    suspend operator fun invoke() {
        owner.adStateBus.changes
            .onEach { data ->
                if (data.state is AdState.Closed) {
                    AdStateChangeLambda.completePendingRequest.invoke(data.ad.adContainerId.value)
                }
            }
            .collect()
    }

}
