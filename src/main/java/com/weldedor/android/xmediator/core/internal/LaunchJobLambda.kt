/*
 * Runs QueueFillAdLambda for the request's placement while holding the dispatcher's semaphore,
 * after casting the repository's loader to CacheManager.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope

internal class LaunchJobLambda(
    self: IafFullscreenAdRepository,
    private val request: AdLoadData
) : suspend (CoroutineScope) -> Unit {
    private val holder = self

    override suspend fun invoke(scope: CoroutineScope) {
        val mgr = holder.loader as CacheManager
        (mgr.dispatcher as SemaphoreLock).withSemaphore(
            "",
            { QueueFillAdLambda(mgr, request.placement)() }
        )
    }
}
