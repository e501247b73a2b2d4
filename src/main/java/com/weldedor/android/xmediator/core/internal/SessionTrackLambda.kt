/*
 * Coroutine body that ignores its scope and calls trackSession on the owning AdWaterfallManager on
 * each run.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope

internal class SessionTrackLambda(private val owner: AdWaterfallManager)
    : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.trackSession()
    }
}
