/*
 * A suspend function object that, when invoked, runs a StartWaterfallAction for the given list
 * initializer and Failure through the initializer's semaphore.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope

internal class StartWaterfallLambda(
    private val listInitializer: ListInitializer,
    private val placementContainer: Failure,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        listInitializer.semaphore.withSemaphore("", StartWaterfallAction(listInitializer, placementContainer))
    }
}
