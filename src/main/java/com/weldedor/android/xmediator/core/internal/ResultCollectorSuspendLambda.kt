/*
 * Actor body that buffers the payload of each MessageWrapper. On each DeferredHolder, it completes
 * that deferred with everything buffered so far and starts a new buffer. Other message types are
 * skipped, and it runs until the channel closes.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.channels.ActorScope

internal class ResultCollectorSuspendLambda : suspend (ActorScope<AbstractPlaceholder>) -> Unit {
    override suspend fun invoke(scope: ActorScope<AbstractPlaceholder>) {
        val results: MutableList<Any?> = ArrayList()
        for (message in scope.channel) {
            when (message) {
                is MessageWrapper -> {
                    results.add(message.message)
                }
                is DeferredHolder -> {
                    // Hands out a copy, so clearing the buffer next leaves the list the waiter
                    // received intact.
                    message.deferred.complete(results.toMutableList())
                    results.clear()
                }
            }
        }
    }
}
