/*
 * Launches host.start() in the given scope and returns its Job at once, without waiting for it to
 * finish.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class ServiceLaunchLambda(
    private val host: ConfigRepository
) {
    suspend operator fun invoke(scope: CoroutineScope): Job =
        scope.launch { host.start() }
}
