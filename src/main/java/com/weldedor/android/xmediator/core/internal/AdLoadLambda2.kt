/*
 * Coroutine body that, once the dispatcher's matcher accepts the request, awaits the block and
 * appends a session built from its result to the event batcher.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope

internal class AdLoadLambda2(private val context: EventDispatcher, private val request: EventType, private val block: suspend () -> AdSessionBase, private val key: String?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // If the request is rejected, the block never runs.
        if (!context.adMatcher.matches(request)) return
        val result = block()
        val response = context.sessionCreator.createSession(key, request, result)
        context.eventBatcher.append(response)
    }
}
