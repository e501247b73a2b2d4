/*
 * Keeps the device's online state available both as a current value and as a flow, and lets
 * suspending callers wait until the device is back online. initialize prepares the shared
 * connectivity store and starts a collector on its own Default-dispatcher scope that passes each
 * later change to connectionState. awaitConnected checks the current value first, then suspends on
 * the flow, with an optional timeout, and logs the outcome.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Application
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Tracks connectivity state and lets callers suspend until the device comes back online.
 */
internal class ConnectivityMonitor : SdkInitializer2 {

    private val connectivityStore: ConnectivityStore = ConnectivityStoreImpl()
    private val scope = CoroutineScope(Dispatchers.Default)
    private val connectionState = ConnectionStateLambda()

    /** StateFlow emitting `true` when the device is connected, `false` otherwise. */
    override val connectedState: MutableStateFlow<Boolean> =
        (connectivityStore as ConnectivityStoreImpl).connectedState

    /** Whether the device currently has an active network connection. */
    override val isConnected: Boolean
        get() = (connectivityStore as ConnectivityStoreImpl).isConnectedState.value

    /**
     * Initializes the connectivity store with the given [application] context
     * and starts observing state changes.
     */
    override fun initialize(application: Application) {
        (connectivityStore as ConnectivityStoreImpl).initialize(application)
        XMediatorLogger.debug(Category.connectivityMonitor) { initializedMessage }
        // drop(1) skips the value the state flow hands over as soon as collection starts, so
        // connectionState runs only for changes after initialization.
        connectedState
            .drop(1)
            .onEach { isConnected -> connectionState(isConnected) }
            .launchIn(scope)
    }

    /**
     * Suspends until connectivity is restored. Returns immediately if already connected.
     * Optionally stops waiting after [timeout].
     */
    override suspend fun awaitConnected(timeout: Duration?): Boolean {
        if (isConnected) {
            XMediatorLogger.debug(Category.connectivityMonitor) { alreadyOnlineMessage }
            return true
        }

        XMediatorLogger.info(Category.connectivityMonitor) { offlineMessage(timeout) }

        val connectivityAwaiter = suspend {
            // first returns at once if the flow already holds true, so a connection that comes
            // back between the check above and this collection is still seen.
            connectedState.first { isConnected -> isConnected }
            true
        }

        val awaitConnected = if (timeout != null) {
            // withTimeoutOrNull yields null when time runs out, which maps to false; a zero or
            // negative timeout gives false at once.
            withTimeoutOrNull(timeout.inWholeMilliseconds) { connectivityAwaiter() } ?: false
        } else {
            // With no timeout this waits as long as the device stays offline, so this branch only
            // ever yields true.
            connectivityAwaiter()
        }

        if (awaitConnected)
            XMediatorLogger.info(Category.connectivityMonitor) { restoredMessage }
        else
            XMediatorLogger.warning(Category.connectivityMonitor) { timeoutMessage(timeout) }

        return awaitConnected
    }

    private val initializedMessage: String get() = "ConnectivityMonitor initialized. Connected=$isConnected"

    private val alreadyOnlineMessage: String get() = "ConnectivityMonitor.awaitConnected: already online, continuing without wait."

    private val restoredMessage: String get() = "ConnectivityMonitor.awaitConnected: connectivity restored, resuming flow."

    /**
     * For a 30-second timeout the message ends in " (timeout=30s)."; with no timeout the bracket
     * is left out.
     */
    private fun offlineMessage(timeout: Duration?) =
        "ConnectivityMonitor.awaitConnected: offline, waiting for connectivity" +
                (timeout?.let { " (timeout=${it.inWholeSeconds}s)" } ?: "") + "."

    private fun timeoutMessage(timeout: Duration?) =
        "ConnectivityMonitor.awaitConnected: timed out waiting for connectivity" +
                (timeout?.let { " after ${it.inWholeSeconds}s" } ?: "") + "."

}
