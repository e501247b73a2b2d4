package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Coordinates SDK initialization requests: a single init attempt runs per key,
 * callers arriving while it is in progress are queued, and later callers get the
 * cached init and mediation results.
 */
internal class MediationInitCoordinator(
    private val dependencies: DispatcherProvider,
) {
    /**
     * Set only when an attempt starts and cleared only on failure, so after a success every later
     * call must use the same key or gets ReInit.
     */
    private var initKey: String? = null

    // Cache of the last successful result. Failures are not cached.
    private var successResult: InitResult.Success? = null
    private var mediationResult: MediationResult? = null
    /**
     * Guards against starting a second attempt while one runs; reset by completeInit whatever the
     * outcome.
     */
    private var initInProgress = false

    private val initCallbacks = mutableListOf<(InitResult) -> Unit>()
    private val mediationCallbacks = mutableListOf<(MediationResult) -> Unit>()
    /**
     * All mutable state above is read and written only while holding this lock.
     */
    private val lock = Any()

    /**
     * Registers a caller's interest in initializing with [key]:
     * - A key other than the one already in use fails with [InitResult.Error.ReInit].
     * - After a successful init, the cached results are delivered to the callbacks.
     * - While an init is in progress, the callbacks are queued.
     * - Otherwise [onStart] is invoked to start a new init attempt.
     */
    fun requestInit(
        key: String,
        onInitResult: (InitResult) -> Unit,
        onMediationResult: (MediationResult) -> Unit,
        onStart: () -> Unit,
    ) {
        // The decision is made under the lock, but callbacks and onStart run after it is released,
        // so caller code never executes while the lock is held.
        val process: InitProcess
        synchronized(lock) {
            val lastSuccess = successResult
            val lastKey = this.initKey
            process =
                when {
                    // Checked before the cached success, so a different key is rejected even after
                    // a successful init.
                    lastKey != null && lastKey != key -> {
                        InitErrorReInit
                    }

                    lastSuccess != null -> {
                        // Already initialized: replay the cached results.
                        XMediatorLogger.debug(Category.mediationInit) { "Mediation Init was called again, with same key" }
                        // Mediation may still be pending after init succeeded; the callback is
                        // queued so completeMediation delivers it later instead of it being lost.
                        if (mediationResult == null) {
                            mediationCallbacks.add(onMediationResult)
                        }

                        InitProcessFull(lastSuccess, mediationResult)
                    }

                    else -> {
                        // Both callbacks are queued before deciding whether to start, so the
                        // starter is notified through the same lists as the waiters.
                        initCallbacks.add(onInitResult)
                        mediationCallbacks.add(onMediationResult)

                        if (initInProgress) {
                            XMediatorLogger.info(Category.mediationInit) {
                                "Initialization already in progress, request queued " +
                                    "(waiting requests: ${initCallbacks.size})"
                            }

                            InitProcessReuse
                        } else {
                            // Flag and key are set together under the lock, so exactly one caller
                            // gets InitProcessStart per attempt.
                            initInProgress = true
                            initKey = key

                            XMediatorLogger.info(Category.mediationInit) { "Starting initialization attempt with key $key" }

                            InitProcessStart
                        }
                    }
                }
        }

        when (process) {
            is InitErrorReInit -> {
                XMediatorLogger.warning(Category.mediationInit) {
                    "Mediation reinitialization failure, with key $key"
                }

                // Delivered asynchronously on the main context, like every other result, so
                // callers never receive a result synchronously inside requestInit.
                launchOnMainScope { onInitResult(InitResult.Error.ReInit) }
            }

            is InitProcessFull -> {
                launchOnMainScope { onInitResult(process.initResult) }
                process.mediationResult?.let { result ->
                    launchOnMainScope { onMediationResult(result) }
                }
            }

            is InitProcessStart -> onStart()

            is InitProcessReuse -> {
                // No further action
            }
        }
    }

    /**
     * Completes an in-progress initialization with [result] and notifies all
     * waiting init callbacks.
     *
     * Only an [InitResult.Success] is cached. A failure clears the key, so the
     * next init call starts a fresh attempt, and drops the pending mediation
     * callbacks.
     */
    fun completeInit(result: InitResult) {
        val callbacks: List<(InitResult) -> Unit>
        val droppedMediationCallbacks: Int

        synchronized(lock) {
            // Cleared for both outcomes; after an error the next requestInit starts a new attempt
            // because initKey is null and no success is cached.
            initInProgress = false

            when (result) {
                is InitResult.Success -> {
                    successResult = result
                    droppedMediationCallbacks = 0
                }
                is InitResult.Error -> {
                    // Clearing the key lets the next call use any key instead of being rejected as
                    // ReInit.
                    initKey = null
                    // Drop the mediation callbacks waiting on this failed attempt.
                    droppedMediationCallbacks = mediationCallbacks.size
                    mediationCallbacks.clear()
                }
            }
            // A snapshot is taken so callbacks run outside the lock and requests queued afterwards
            // wait for the next completion.
            callbacks = initCallbacks.toList()
            initCallbacks.clear()
        }

        when (result) {
            is InitResult.Success ->
                XMediatorLogger.info(Category.mediationInit) {
                    "Initialization finished successfully, " +
                        "notifying ${callbacks.size} waiting request(s)"
                }
            is InitResult.Error -> {
                XMediatorLogger.warning(Category.mediationInit) {
                    "Initialization failed (${result.errorCode}: ${result.message}), " +
                        "notifying ${callbacks.size} waiting request(s). " +
                        "Next initialize() call will retry"
                }
                if (droppedMediationCallbacks > 0) {
                    XMediatorLogger.debug(Category.mediationInit) {
                        "Dropped $droppedMediationCallbacks pending mediation " +
                            "callback(s) due to initialization failure"
                    }
                }
            }
        }

        callbacks.forEach { callback -> launchOnMainScope { callback(result) } }
    }

    /**
     * Completes the mediation handshake with [mediationResult], caching the
     * result and notifying all waiting mediation callbacks.
     */
    fun completeMediation(mediationResult: MediationResult) {
        val callbacks: List<(MediationResult) -> Unit>

        synchronized(lock) {
            // Cached before draining the list so a requestInit arriving later sees the result and
            // does not queue a callback that would never fire.
            this.mediationResult = mediationResult
            callbacks = mediationCallbacks.toList()
            mediationCallbacks.clear()
        }

        XMediatorLogger.debug(Category.mediationInit) { "Mediation finished, notifying ${callbacks.size} waiting request(s)" }
        callbacks.forEach { callback -> launchOnMainScope { callback(mediationResult) } }
    }

    private fun launchOnMainScope(block: () -> Unit) {
        // A new scope per call with no shared Job; launched blocks cannot be cancelled together.
        CoroutineScope(dependencies.mainContext.value).launch {
            block()
        }
    }
}
