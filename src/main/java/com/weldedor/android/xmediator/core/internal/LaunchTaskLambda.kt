/*
 * Runs a WaterfallLoadContinuation for the holder and task while holding the holder's data store
 * semaphore, ignoring the scope argument.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope

@Suppress("UNCHECKED_CAST")
internal class LaunchTaskLambda(
    self: ListInitializer,
    private val task: Failure
) : suspend (CoroutineScope) -> Unit {
    private val holder = self

    override suspend fun invoke(scope: CoroutineScope) {
        val lock = holder.dataStoreProvider as SemaphoreLock
        lock.withSemaphore(
            "",
            WaterfallLoadContinuation(holder, task)
        )
    }
}
