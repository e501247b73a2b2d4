package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/** Starts one async fetch per item in the given scope and awaits all results. */
internal class ParallelFetchLambda (
    private val items: List<Partner>,
    private val requester: ServerBidParamsLoader,
) {
    /**
     * All fetches run concurrently in the receiver scope; awaitAll fails fast, so one failing
     * fetch cancels the others and rethrows.
     */
    suspend fun CoroutineScope.fetchAll(): List<ServerBidResult> = items.map { async {
        ResolveAdapterLambda(requester, it)(this)
    } }.awaitAll()
}
