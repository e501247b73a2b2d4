/*
 * Starts the session updater's retry job with the refresh interval taken from the loaded config,
 * unless a job is already stored.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ConfigRefreshLambda(
    private val refresher: StateHandler
) {

    suspend fun refresh(coroutineScope: CoroutineScope) {
        val config = refresher.configStore.loadConfig()
        val interval = config.intervalUpdateTimeMs
        // A stored timeoutJob blocks a second launch, so repeated calls keep one job for each
        // updater until the field is cleared.
        val refreshPending = refresher.sessionUpdater.timeoutJob != null
        if (refreshPending.not()) {
            // delayMillis is set before the launch so that it matches the interval handed to
            // RetryTask.
            refresher.sessionUpdater.delayMillis = interval
            refresher.sessionUpdater.timeoutJob = refresher.sessionUpdater.scope.launch(
                refresher.sessionUpdater.config.context.value,
                block = RetryTask(interval, refresher.sessionUpdater, null)
            )
        }
    }
}
