/*
 * Runs the pending action once after a delay, and holds that countdown while paused. Each distinct
 * app-visibility value is passed to ToggleStateLambda. The delay is stored on every schedule call,
 * so resume restarts the countdown from the full delay, not from the time left. All coroutines run
 * in one scope built from the given context.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class PausableScheduler(
    private val context: CoroutineContext,
    private val name: String,
    private val logPrefix: String,
    appVisibilityFlow: Flow<Boolean>
) {

    private var active = true
    var pendingAction: (() -> Unit)? = null
    private var job: Job? = null
    private var cancelled = false
    private val lastDelayMs = AtomicLong(0L)
    private val scope = CoroutineScope(context)

    init {
        appVisibilityFlow.distinctUntilChanged().onEach(ToggleStateLambda(this)::invoke).launchIn(scope)
    }

    fun schedule(delayMs: Long) {
        job?.cancel()
        lastDelayMs.set(delayMs)
        cancelled = false
        // While paused, the delay is stored but no job starts. A later resume launches it.
        if (active) {
            log { "Scheduling $name in $delayMs ms" }
            job = scope.launch { delay(delayMs); pendingAction?.invoke() }
        }
    }

    fun pause() {
        log { "$name is now paused" }
        active = false
        job?.cancel()
    }

    fun resume() {
        log { "$name is now resumed" }
        active = true
        // Restarts only when no job is running and an action is set, using the full last delay.
        if (job?.isActive != true && pendingAction != null) schedule(lastDelayMs.get())
    }

    fun stop() {
        pendingAction = null
        lastDelayMs.set(0L)
        if (job?.isActive == true) {
            log { "$name has been stopped" }
            job?.cancel()
        }
        // Cancels the Job in the given context, so coroutines bound to that Job also stop.
        context.cancel()
    }

    fun log(function: () -> String) {
        XMediatorLogger.debug(Category.banner) { "($logPrefix) ${function()}" }
    }
}

/** The refresh timer as RefreshTimerFactory and its callers name it. */
internal typealias TriggerTask = PausableScheduler
