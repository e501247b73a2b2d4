package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.toIdString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.UUID

/**
 * A thread-safe Circuit Breaker.
 *
 * ### State machine
 * ```
 * Closed ──(errorCount > threshold)──► Open
 *    ▲                                   │
 *    └──(successful call)── HalfOpen ◄───┘  (after openCircuitTime)
 * ```
 *
 * Any call that matches [CircuitBreakerConfig.errorCodes] increments the error counter.
 * A successful call (no error code) resets it.
 *
 * Once the counter exceeds the threshold, all subsequent calls to [execute] throw
 * [CircuitOpenException] without hitting the network until [CircuitBreakerConfig.openCircuitTime]
 * elapses.
 *
 * @param configSource Source of the active [CircuitBreakerConfig] — always read live so
 *                        runtime config updates are honoured immediately.
 * @param dispatchers        Shared [DispatcherProvider] — used by the internal timer to
 *                        run on its background dispatcher.
 */
internal class GlobalCircuitBreaker(
    private val configSource: CircuitBreakerManager,
    dispatchers: DispatcherProvider,
) {
    // -------------------------------------------------------------------------
    // State
    // -------------------------------------------------------------------------

    /** Number of error-codes received since the circuit was last closed. */
    private var errorCount: Int = 0

    /** Single lock protecting all mutable state. */
    private val lock = Any()

    /**
     * Read and written only under lock; the timer callback changes it from another thread.
     */
    private var state: CircuitState = CircuitState.Closed

    private val timer = DelayedTaskScheduler(
        CoroutineScope(SupervisorJob() + dispatchers.dispatcher.value).coroutineContext,
        "Global Circuit breaker timer",
        UUID.randomUUID().toIdString()
    )

    /**
     * Executes [block] inside the circuit-breaker guard.
     *
     * - No error code: the circuit closes and the response is returned.
     * - Error code: it is recorded; if that opens the circuit, [onFailure] is invoked and
     *   [CircuitOpenException] is thrown, otherwise the response is returned.
     *
     * @param block           The call to execute.
     * @param onFailure       Invoked when the response opens the circuit.
     * @param endpoint        Human-readable label used in log messages.
     * @param codeOfException Returns the error code of a response, or `null` when it succeeded.
     * @return The response of [block].
     * @throws CircuitOpenException if the circuit is open when the call starts or opens because of it.
     */
    fun <T> execute(
        block: () -> T,
        onFailure: (T) -> Unit,
        endpoint: String,
        codeOfException: (T) -> Int?
    ): T {
        // A call rejected here never runs block and records nothing.
        throwIfOpen(endpoint)

        val response = block()
        val code = codeOfException(response)

        if (code == null) {
            closeCircuit(endpoint)
            return response
        }

        // Non-null codes not listed in errorCodes are returned as normal responses without
        // resetting the counter; in HalfOpen, though, any non-null code reopens the circuit.
        if (recordError(code, endpoint)) {
            // Circuit opened — notify caller and fail.
            onFailure(response)
            // onFailure runs before the throw so the caller can still use the response that opened
            // the circuit.
            throw CircuitOpenException(code)
        }
        return response
    }

    // -------------------------------------------------------------------------
    // Internal helpers
    // -------------------------------------------------------------------------

    fun closeCircuit(endpoint: String) {
        // State is snapshotted under lock and logging happens outside it, keeping the critical
        // section free of logger calls.
        val (wasOpen, priorErrorCount) = synchronized(lock) {
            val wasOpen = state != CircuitState.Closed
            val priorErrorCount = errorCount
            state = CircuitState.Closed
            errorCount = 0
            wasOpen to priorErrorCount
        }
        if (wasOpen) XMediatorLogger.info(CIRCUIT_BREAKER) { closingCircuitMessage(endpoint) }
        else if (priorErrorCount > 0) XMediatorLogger.info(CIRCUIT_BREAKER) {
            resetErrorCountMessage(priorErrorCount, endpoint)
        }
    }

    private fun closingCircuitMessage(endpoint: String) =
        "Global CB - Success received, closing circuit - endpoint: $endpoint"

    private fun resetErrorCountMessage(errCount: Int, endpoint: String) =
        "Global CB - Success received, errorCount reset (${errCount} -> 0) - endpoint: $endpoint"

    /**
     * Returns `true` if the circuit is open; `false` if calls are allowed to proceed.
     */
    private fun isCircuitOpen(): Boolean = synchronized(lock) { state == CircuitState.Open }

    /** True while the circuit is open (CacheFallbackService then serves the cached waterfall). */
    val isOpen: Boolean get() = isCircuitOpen()

    /**
     * @throws CircuitOpenException if the circuit is currently open.
     */
    fun throwIfOpen(endpoint: String) {
        if (isCircuitOpen()) {
            XMediatorLogger.warning(CIRCUIT_BREAKER) { circuitOpenMessage(endpoint) }
            throw CircuitOpenException()
        }
    }

    private fun circuitOpenMessage(endpoint: String) =
        "Global CB - Circuit is open, not letting requests through - endpoint: $endpoint"

    fun recordError(code: Int, endpoint: String): Boolean {
        val config = configSource.config
        var justOpened = false

        synchronized(lock) {
            // The config is read once before locking, so threshold and errorCodes are consistent
            // within one call even if the config changes meanwhile.
            if (code in config.errorCodes) {
                errorCount++
                XMediatorLogger.info(CIRCUIT_BREAKER) { errorReceivedMessage(code, endpoint) }
            }

            // Strictly greater than: with a threshold of 3, the fourth counted error opens the
            // circuit. An already open circuit is not reopened, so only one timer is scheduled per
            // opening.
            val shouldOpenCircuit =
                state != CircuitState.Open &&
                    (errorCount > config.errorCountThreshold || state == CircuitState.HalfOpen)
            if (shouldOpenCircuit) {
                state = CircuitState.Open
                justOpened = true
                XMediatorLogger.error(CIRCUIT_BREAKER) { openingMessage(code) }
            }
        }

        // Scheduled outside the lock; tryHalfOpen takes the lock itself, so scheduling inside it
        // is not needed.
        if (justOpened) timer.schedule(config.openCircuitTime) { tryHalfOpen() }
        return justOpened
    }

    private fun errorReceivedMessage(code: Int, endpoint: String) =
        "Global CB - errorCount: $errorCount - error code received: $code - endpoint: $endpoint"

    private fun openingMessage(code: Int) =
        "Global CB - Opening circuit on error code $code with errorCount: $errorCount"

    fun tryHalfOpen() {
        synchronized(lock) {
            // If a success closed the circuit before the timer fired, this does nothing, so the
            // timer never reopens a closed circuit.
            if (state != CircuitState.Open) return
            state = CircuitState.HalfOpen
        }
        XMediatorLogger.info(CIRCUIT_BREAKER) { halfOpeningMessage() }
    }

    private fun halfOpeningMessage() = "Global CB - Half-opening circuit"

    /**
     * Maps an [IOException] to a code (996 for an unknown host, 997 for timeouts, -1 otherwise)
     * and records it as an error.
     */
    fun recordTransportFailure(e: IOException, endpoint: String) {
        // InterruptedIOException is the superclass of SocketTimeoutException, so both map to 997;
        // the -1 code counts only if errorCodes lists it.
        val code = when (e) {
            is UnknownHostException -> 996
            is SocketTimeoutException, is InterruptedIOException -> 997
            else -> -1
        }
        XMediatorLogger.debug(CIRCUIT_BREAKER) { transportFailureMessage(e, code) }
        recordError(code, endpoint)
    }

    private fun transportFailureMessage(e: IOException, code: Int) =
        "Global CB - Transport failure ${e.javaClass.simpleName} mapped to code $code"

    private companion object {
        val CIRCUIT_BREAKER = Category("CIRCUIT-BREAKER")
    }
}
