/*
 * Handles a load failure in the owner's waterfall. Once the waterfall is done, the failure goes to
 * the extra-time manager; otherwise it may move the waterfall forward.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class WaterfallLoadContinuation(
    private val owner: AdWaterfallManager,
    private val request: Failure,
) {
    suspend fun execute() {
        if (owner.isDone) {
            // The toggle only chooses which extra-time manager call gets the failure, and nothing
            // happens when there is no manager.
            if (XMediatorToggles.isDestroyAdapterLeakFixEnabled) {
                owner.extraTimeManager?.logSoftTimeout(request)
            } else {
                owner.extraTimeManager?.onNetworkLoadFailure(request)
            }
        } else {
            val info = request.resolutionInfo
            val helper = owner.waterfallResolverHelper
            // Only a failure that matches the pending request for this ad unit is used; other
            // failures are dropped and the waterfall does not continue.
            if (CacheKeyMatcher.isSameInstance(
                    info,
                    helper.pending.get()?.resolutionInfo,
                    helper.adUnitId,
                )
            ) {
                helper.recordLoadResult(request)
                owner.continueWaterfall()
            }
        }
    }
}
