/*
 * Coroutine body that hands a new CacheRefreshLambda, for the same owner and request, to the
 * owner's dispatcher through withSemaphore.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope

internal class PartnerLambda(
    private val owner: CacheManager,
    private val input: CacheRequest
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.dispatcher.withSemaphore("", CacheRefreshLambda(owner, input))
    }
}
