package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor

/**
 * Sends each request to an actor and suspends until the actor completes the request's deferred result.
 */
@OptIn(ObsoleteCoroutinesApi::class)
internal class ResultActor(scope: CoroutineScope) {
    /**
     * A single actor handles requests one at a time, so ResultCollector needs no locking of its
     * own.
     */
    private val channel: SendChannel<ResultRequest> =
        scope.actor {
            ResultCollector(this).run()
        }

    suspend fun requestAndAwait(): CacheEntry? {
        val deferred = CompletableDeferred<CacheEntry?>()
        // Send suspends while the actor's mailbox is full, and fails if the actor has been closed.
        channel.send(ResultRequest(deferred))
        // Suspends until the collector completes the deferred; it stays suspended if it is never
        // completed.
        return deferred.await()
    }
}
