package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.channels.ActorScope

/**
 * Actor that owns the list, so adds and drains are handled one at a time without locking.
 */
internal class ResultCollectorSuspendLambda : suspend (ActorScope<ResultMessage>) -> Unit {
    override suspend fun invoke(scope: ActorScope<ResultMessage>) {
        val results: MutableList<Any?> = ArrayList()
        for (message in scope.channel) {
            when (message) {
                is AddResult -> {
                    results.add(message.result)
                }
                is DrainResults -> {
                    // A copy is handed over before clearing, so the caller's list is unaffected by
                    // later adds.
                    message.deferred.complete(results.toMutableList())
                    results.clear()
                }
            }
        }
    }
}
