/*
 * Gates delayed retries on app state and network connectivity. Timers in listeners are enabled and
 * rescheduled at their stored deadline while retries are allowed. Otherwise they are disabled and
 * their jobs cancelled. The manager's own timer is one of those listeners. Lifecycle and
 * connectivity flows are collected on a separate scope from construction on.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class NetworkAwareRetryManager(
    lifecycleFlowProvider: LifecycleFlowProvider,
    dispatcherHolder: DispatcherHolder,
    sdkInitializer: SdkInitializer2,
    val onChange: (String) -> Unit
) {
    val listeners = CopyOnWriteArrayList<CancellableTimer>()
    val retryScope = CoroutineScope(SupervisorJob() + dispatcherHolder.dispatcherContext.value)

    var enabled: Boolean = true
    var networkAvailable: Boolean = sdkInitializer.isConnected

    init {
        val scope = CoroutineScope(SupervisorJob() + dispatcherHolder.context.value)
        lifecycleFlowProvider.lifecycleFlow.onEach {
            applyAppState(it)
        }.launchIn(scope)
        sdkInitializer.connectedState.onEach {
            onNetworkAvailabilityChanged(it)
        }.launchIn(scope)
    }

    fun updateRetries() {
        // Retries run only when enabled and, with the network-aware toggle on, the network is
        // available; with the toggle off, connectivity is ignored.
        val enableRetries = enabled && (!XMediatorToggles.isNetworkAwareRetryEnabled || networkAvailable)

        if (enableRetries) {
            listeners.forEach {
                it.isEnabled = true
                // Only timers without an active job and with a stored callback are rescheduled, so
                // a wait already running is not restarted.
                if (it.job?.isActive != true) {
                    it.callback?.let { callback ->
                        it.schedule(it.deadline.get(), callback)
                    }
                }
            }
        } else {
            listeners.forEach {
                it.isEnabled = false
                it.job?.cancel()
            }
        }
    }

    /** The filler's one retry: scheduled, and held while retries are off. */
    private val timer = CancellableTimer(retryScope.coroutineContext).also { listeners.add(it) }

    /** Runs [block] after [delayMillis], replacing a retry already waiting; held while retries are off. */
    fun startDelayed(delayMillis: Long, block: suspend () -> Unit) {
        // Uses the same rule as updateRetries, so a retry started now follows the current gate.
        timer.isEnabled = enabled && (!XMediatorToggles.isNetworkAwareRetryEnabled || networkAvailable)
        // Example: a delay of 500 while disabled reports "retry in 500 ms when retries resume".
        onChange("retry in $delayMillis ms${if (timer.isEnabled) "" else " when retries resume"}")
        timer.schedule(delayMillis, block)
    }

    fun cancel() = timer.cancel()
}
