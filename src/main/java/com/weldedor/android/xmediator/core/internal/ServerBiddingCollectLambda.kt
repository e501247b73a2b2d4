package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.coroutineScope

/**
 * Gets all registered ad spaces that are server bidding
 * and hands them to the ad space fetcher.
 */
internal class ServerBiddingCollectLambda(
    private val source: ServiceComponents
) {
    suspend operator fun invoke() = run {
        val serverBiddingAdSpaces =
            EventDefaults.adSpaces.filter { it.mode == AdFormatType.SERVER_BIDDING }

        // Coroutines started inside become children of this scope. Invoke returns only after all
        // of them finish, and a failure in one cancels the others.
        coroutineScope {
            with(ParallelFetchLambda(serverBiddingAdSpaces, source.displayManager)) { fetchAll() }
        }
    }
}
