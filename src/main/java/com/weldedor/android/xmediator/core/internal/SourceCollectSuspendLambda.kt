/*
 * Casts its owner to AdapterLoadCoordinator and unloads its adapter; the cast throws
 * ClassCastException for any other AdapterLoadOwner.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope

internal class SourceCollectSuspendLambda(
    private val owner: AdapterLoadOwner,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        (owner as AdapterLoadCoordinator).unloadAdapter()
    }
}
