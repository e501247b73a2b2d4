package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds back completion actions until the show event arrives, or until a timeout expires.
 *
 * ## Lifecycle
 *
 * 1. [onShowed] registers a completion action; if [markShowed] was already called, the action is
 *    fired synchronously in the same stack.
 * 2. [markShowed] cancels the timeout and fires all pending actions.
 * 3. If [markShowed] is never called, the pending actions are fired once [TIMEOUT] elapses.
 * 4. [dispose] cancels the internal scope; actions registered after dispose are ignored.
 */
internal class ShowEventSynchronizer(
    private val adType: AdType,
    private val dispatcherHolder: DispatcherProvider
) {
    companion object {
        val TIMEOUT: Duration = 2.seconds
    }

    private val timeout: Duration = TIMEOUT
    private val tag = Category("SHOW-EVENT-SYNC")
    /**
     * SupervisorJob keeps one failed child from cancelling the scope; dispose cancels it all at
     * once.
     */
    private val scope = CoroutineScope(dispatcherHolder.dispatcher.value + SupervisorJob())

    internal val lock = Any()

    /** Pending actions registered by [onShowed] before [markShowed] is received. */
    internal val pendingActions = mutableListOf<() -> Unit>()
    internal var timeoutJob: Job? = null
    private var disposed = false
    internal var showed = false

    @Volatile
    var networkName: String? = null

    /**
     * Registers [action] to be executed once the show event for the current load arrives.
     *
     * If [markShowed] was already called, [action] runs synchronously on the caller's stack.
     * Otherwise, the action is queued and fired by [markShowed]; if no show arrives in time,
     * the pending actions are fired once [timeout] elapses.
     */
    fun onShowed(action: () -> Unit) {
        // The decision is made under the lock, but the action itself runs after the lock is
        // released so it cannot block or re-enter it.
        val executeImmediately = synchronized(lock) {
            // The early return leaves onShowed entirely, so an action given after dispose never
            // runs.
            if (disposed) {
                XMediatorLogger.warning(tag) { formatLog("awaitShowed called after dispose, ignoring") }
                return
            }
            if (showed) {
                true
            } else {
                XMediatorLogger.warning(tag) { formatLog("awaitShowed registered, waiting for show") }
                pendingActions.add(action)
                // Only one timeout runs per synchronizer; it starts with the first queued action
                // and is not restarted for later ones.
                if (timeoutJob == null) {
                    timeoutJob = scope.launch {
                        delay(timeout)
                        // markShowed may win the race after the delay ends, so showed is rechecked
                        // under the lock and the timeout fires nothing then.
                        val toFire = synchronized(lock) {
                            // Each action runs only once, because whichever path takes the
                            // snapshot also clears the list under the lock.
                            if (showed) return@launch
                            val snapshot = if (pendingActions.isNotEmpty()) pendingActions.toList() else emptyList()
                            pendingActions.clear()
                            snapshot
                        }
                        fireActions(toFire, FlushReason.Timeout)
                    }
                }
                false
            }
        }

        if (executeImmediately) {
            XMediatorLogger.info(tag) { formatLog("complete sync immediately - show already received") }
            action()
        }
    }

    /**
     * Notifies the synchronizer that show was generated. Fires all pending actions and cancels
     * the timeout. Idempotent: the second call and any subsequent ones do nothing.
     */
    fun markShowed() {
        val toFire = synchronized(lock) {
            if (showed) {
                XMediatorLogger.debug(tag) { formatLog("show already received, ignoring duplicate") }
                return
            }
            XMediatorLogger.info(tag) { formatLog("notify show") }
            // showed stays true for good, so every later onShowed runs its action straight away.
            showed = true
            // Cancelling the job is not enough on its own; the showed flag also stops a timeout
            // that is already past its delay.
            timeoutJob?.cancel()
            timeoutJob = null
            val snapshot = if (pendingActions.isNotEmpty()) pendingActions.toList() else emptyList()
            pendingActions.clear()
            snapshot
        }

        fireActions(toFire, FlushReason.Showed)
    }

    /**
     * Cancels the internal scope and discards any pending actions.
     * Safe to call multiple times.
     */
    fun dispose() {
        synchronized(lock) {
            if (disposed) return
            disposed = true
            timeoutJob?.cancel()
            timeoutJob = null
            // Pending actions are dropped without running when disposed before show or timeout.
            pendingActions.clear()
        }
        scope.cancel()
    }

    /**
     * Executes [actions] outside the lock. [reason] controls the log message kind.
     */
    fun fireActions(actions: List<() -> Unit>, reason: FlushReason) {
        // An empty list logs nothing, e.g. when show arrives with no queued actions.
        if (actions.isEmpty()) return

        when (reason) {
            FlushReason.Showed -> XMediatorLogger.info(tag) {
                formatLog("complete sync after show arrived - firing ${actions.size} pending action(s)")
            }
            FlushReason.Timeout -> XMediatorLogger.warning(tag) {
                formatLog("complete sync by timeout ($timeout without show) - firing ${actions.size} pending action(s)")
            }
        }
        // Actions run on the caller's thread for Showed, and on the scope's dispatcher for
        // Timeout.
        actions.forEach { it() }
    }

    private fun formatLog(s: String): String {
        return "${adType.value} - $s. ${networkName ?: "Network: -"}"
    }
}

/** Why the synchronizer's pending actions ran: the show arrived, or the wait timed out. */
internal enum class FlushReason { Showed, Timeout }
