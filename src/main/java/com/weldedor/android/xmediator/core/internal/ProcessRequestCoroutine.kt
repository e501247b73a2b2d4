/*
 * Captures a load request and its context, then on invocation forwards them to the dispatcher's
 * adLoader.loadAd, passing discarded cached instances, null by default, by name.
 */
package com.weldedor.android.xmediator.core.internal

internal class ProcessRequestCoroutine(private val owner: EventDispatcher, private val request: InternalLoadResult, private val context: ShowDetails, private val callback: AdReadinessReport?, private val placementId: String?, private val discarded: List<DiscardedCachedInstance>? = null) {
    suspend operator fun invoke() =
        owner.adLoader.loadAd(request, context, callback, placementId, discardedCachedInstances = discarded)
}
