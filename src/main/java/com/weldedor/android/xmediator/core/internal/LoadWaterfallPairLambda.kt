/*
 * Runs a cache lookup and a fetch for one placement concurrently on the logger's dispatcher. It
 * then pairs the placement id with a combined report, or with null when both results are null.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class LoadWaterfallPairLambda(
    private val owner: ReportGenerator,
    private val placementId: String,
) {
    suspend operator fun invoke(scope: CoroutineScope): Pair<String, BehavioralStatsReport?> = (scope.async(owner.logger.dispatcher.value) {
        CacheLookupLambda(owner, placementId).invoke(this)
    } to scope.async(owner.logger.dispatcher.value) {
        FetchStringLambda(owner, placementId).invoke(this)
    }).let { (first, second) ->
        val firstAwait = first.await()
        val secondAwait = second.await()
        // When only one side returns, the other gets an empty default. For example, a missing
        // fetch result becomes an empty instance list.
        placementId to if (firstAwait != null || secondAwait != null) {
            BehavioralStatsReport(
                firstAwait ?: SessionStatsReport(0, 0L, 0L, emptyMap()),
                secondAwait ?: PcInstanceListDTO(emptyList())
            )
        } else {
            null
        }
    }
}
