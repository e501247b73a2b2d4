/*
 * Coroutine body that ignores its scope and calls refreshSamples on the owning HistogramCache.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope

internal class RefreshLambda(private val owner: HistogramCache)
    : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.refreshSamples()
    }
}
