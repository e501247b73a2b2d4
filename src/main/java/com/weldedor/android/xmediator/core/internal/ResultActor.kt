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
internal class ResultActor<T>(scope: CoroutineScope) {
    /**
     * A single actor handles requests one at a time, so ResultCollector needs no locking of its
     * own.
     */
    val channel: SendChannel<AbstractPlaceholder> =
        scope.actor {
            ResultCollectorSuspendLambda().invoke(this)
        }

    suspend fun requestAndAwait(): T {
        val deferred = CompletableDeferred<T>()
        // Send suspends while the actor's mailbox is full, and fails if the actor has been closed.
        channel.send(DeferredHolder(deferred))
        // Suspends until the collector completes the deferred; it stays suspended if it is never
        // completed.
        return deferred.await()
    }
}
