package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.launch

/**
 * Starts the scheduler's timeout job with the controller's timeout.
 */
class StartTimerLambda(val timer: CappingController) {
    operator fun invoke() {
        val timeoutMs = timer.timeout.inWholeMilliseconds
        val scheduler = timer.scheduler
        
        // Only one timeout job may run at a time
        if (scheduler.timeoutJob != null) return
        
        // Set before launching so RetryTask reads the controller's timeout as its delay.
        scheduler.delayMillis = timeoutMs
        // Launched on the scheduler's own scope and timer context; timeoutJob stays non-null until
        // something else clears it, blocking further starts.
        scheduler.timeoutJob = scheduler.scope.launch(scheduler.config.timerContext.value) {
            RetryTask(0L, scheduler).invoke()
        }
    }
}
