package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope

internal class AdLoadLambda2(private val context: AdLoadContext, private val request: AdLoadRequest, private val block: suspend () -> AdResponse, private val key: String) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A request the gate rejects ends here without running the block or appending any session
        // to the channel.
        if (!context.requestGate.accept(request)) return
        val result = block()
        val response = context.sessionCreator.createSession(key, request, result)
        context.resultChannel.append(response)
    }
}
