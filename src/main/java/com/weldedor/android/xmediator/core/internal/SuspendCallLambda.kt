/*
 * Coroutine body that ignores its scope and has the capping checker load all placements.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope

internal class SuspendCallLambda(private val worker: CappingController) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        worker.cappingChecker.loadAllPlacements()
    }
}
