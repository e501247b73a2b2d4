/*
 * Runs one cache refill under the owner's semaphore; the cast throws unless dispatcher is a
 * SemaphoreLock.
 */
package com.weldedor.android.xmediator.core.internal

internal class RepoSuspendLambda(
    private val owner: CacheManager,
    private val request: PlacementInstancePair,
) {

    suspend operator fun invoke() {
        (owner.dispatcher as SemaphoreLock).withSemaphore(
            name = "",
            function = CacheRefillCoroutine(owner, request)::run,
        )
    }
}
