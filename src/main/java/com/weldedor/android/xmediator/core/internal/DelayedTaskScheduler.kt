package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class DelayedTaskScheduler(private val context: CoroutineContext, internal val name: String, private val tag: String) {

    private var task: (() -> Unit)? = null

    private var job: Job? = null

    internal val delayMs = AtomicLong(0L)

    private var active: Boolean = true

    /**
     * Schedules the provided no-argument task to run after the specified delay.
     *
     * Stores the provided task as the current scheduled action and records the delay. If the scheduler is active, launches a coroutine in the scheduler's context that waits for the delay and then executes the task. Previously scheduled jobs are cancelled before scheduling the new task.
     *
     * @param delay The delay in milliseconds before the task should be executed.
     * @param task A no-argument lambda to execute after the delay.
     */
    fun schedule(delay: Long, task: () -> Unit) {
        // Cancelling first leaves at most one pending job, so rescheduling replaces the earlier
        // task instead of running both.
        job?.cancel()
        // The delay is kept so resume can reschedule with the same wait.
        delayMs.set(delay)
        this.task = task
        // When paused, the task is still stored and only launched later by resume.
        if (active) {
            debugLog { "Scheduling $name in $delay ms" }
            // Waits for the configured delay, then runs the task unless the scheduler was stopped meanwhile.
            job = CoroutineScope(context).launch {
                // Reads the shared delay when the timer starts; stop resets it to 0.
                kotlinx.coroutines.delay(delayMs.get())
                // Rechecks the field because stop may clear the task after launch; the captured
                // parameter is what runs.
                if (this@DelayedTaskScheduler.task != null) {
                    task()
                }
            }
        }
    }

    /**
     * Pauses the scheduler and cancels any scheduled job.
     *
     * Marks the scheduler as inactive and logs a debug message for observability.
     */
    fun pause() {
        debugLog { "$name is now paused" }
        active = false
        job?.cancel()
    }

    fun resume() {
        debugLog { "$name is now resumed" }
        active = true
        val currentJob = job
        // Reschedules only if no job is still pending, so a running timer is not restarted; the
        // full delay starts over.
        if (currentJob == null || !currentJob.isActive) {
            val currentTask = task
            if (currentTask != null) {
                schedule(delayMs.get(), currentTask)
            }
        }
    }

    /**
     * Stops the scheduler, clears any scheduled task, and cancels the active job if present.
     */
    fun stop() {
        // With the task cleared, resume has nothing to schedule until schedule is called again.
        task = null
        delayMs.set(0)
        if (job?.isActive == true) {
            debugLog { "$name has been stopped" }
            job?.cancel()
        }
    }

    internal fun debugLog(function: () -> String) {
        XMediatorLogger.debug(Category.banner) { "($tag) ${function()}" }
    }
}
