/*
 * Wraps a WaterfallApi in a circuit breaker that routes each request by an atomically held Closed,
 * Open or HalfOpen state. Closed and HalfOpen calls go to the wrapped source, and network
 * exceptions become synthetic error codes so they can be counted like HTTP failures. A failure
 * whose code is in the configured error codes raises errorCount. Exceeding the threshold, or any
 * failure while HalfOpen, opens the circuit and arms a timer that moves it to HalfOpen. While
 * Open, first-phase waterfalls come from the local cache or a CDN fallback, and any successful
 * call closes the circuit and clears the count.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.toIdString
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.internal.CircuitState.Closed
import com.weldedor.android.xmediator.core.internal.CircuitState.HalfOpen
import com.weldedor.android.xmediator.core.internal.CircuitState.Open
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response

internal class InitStepper(
    private val source: WaterfallApi,
    private val cache: MarkerInterface2,
    dispatcherProvider: DispatcherProvider,
    circuitBreakerManager: CircuitBreakerManager,
    private val sessionMapper: SessionMapper,
    private val cdnSource: CdnConfigRepository,
    scope: CoroutineScope,
) : WaterfallApi {

    /**
     * Stored under the narrower type and cast back to CircuitBreakerManager wherever the
     * thresholds and error codes are read.
     */
    private val config: PlaceholderContract = circuitBreakerManager

    /**
     * Held atomically so the timer callback and request coroutines read and replace the state
     * without a lock.
     */
    private val state: AtomicReference<CircuitState> = AtomicReference(Closed)

    private val timer = DelayedTaskScheduler(
        context = scope.coroutineContext,
        name = "Circuit breaker timer",
        toIdString(UUID.randomUUID()),
    )

    /**
     * Only resetCircuit sets this back to zero, and openCircuit leaves it unchanged.
     */
    private var errorCount = 0

    init {
        XMediatorLogger.info(TAG) { configSummary(circuitBreakerManager.config) }
    }

    private fun transitionToHalfOpen() {
        XMediatorLogger.debug(TAG, halfOpenStateMessage)
        state.set(HalfOpen)
    }

    private fun openCircuit(config: CircuitBreakerConfigurationDTO) {
        XMediatorLogger.debug(TAG, openStateMessage)
        state.set(Open)

        // The callback only moves the state to HalfOpen, so the next request is a trial call whose
        // failure reopens the circuit at once.
        timer.schedule(config.openCircuitTime, ::transitionToHalfOpen)
    }

    override suspend fun fetchWaterfall(request: RequestParams, placementId: String, adType: String): Response<WaterfallResponseDto> {
        return when (state.get()) {
            // While open, the source is not called at all, and the answer is the cached or CDN
            // waterfall, or a 999 error.
            Open -> fetchFromCache(placementId, adType)
            Closed, HalfOpen -> fetchWaterfallCore(request, placementId, adType)
            else -> {
                XMediatorLogger.error(TAG, invalidStateMessage)
                Response.error(998, "Invalid circuit breaker state".toResponseBody())
            }
        }
    }

    override suspend fun fetchNextWaterfall(request: WaterfallResultRequestDTO, placementId: String, adType: String): Response<WaterfallResponseDto> {
        return when (state.get()) {
            // Later phases have no cache fallback, so an open circuit fails them outright with
            // code 990.
            Open -> Response.error(990, "Not implemented".toResponseBody())
            Closed, HalfOpen -> fetchPhase(request, placementId, adType)
            else -> {
                XMediatorLogger.error(TAG, invalidPhaseStateMessage)
                Response.error(998, "Invalid circuit breaker state".toResponseBody())
            }
        }
    }

    private suspend fun fetchPhase(request: WaterfallResultRequestDTO, placementId: String, adType: String): Response<WaterfallResponseDto> {
        XMediatorLogger.info(TAG) { "Retrieving phase $placementId waterfall from api" }
        val response = executeWithErrorMapping { source.fetchNextWaterfall(request, placementId, adType) }
        if (response.isSuccessful) {
            resetCircuit()
            return response
        } else {
            val config = (config as CircuitBreakerManager).config
            recordError(response.code(), config)
            // The check is strictly greater than: with errorCountThreshold 3, the fourth counted
            // error opens the circuit.
            if (errorCount > config.errorCountThreshold || state.get() == HalfOpen) {
                openCircuit(config)
            }
            return response
        }
    }

    private suspend fun <T> executeWithErrorMapping(function: suspend () -> Response<T>): Response<T> {
        return try {
            function()
        } catch (error: Throwable) {
            // SocketTimeoutException is a subclass of InterruptedIOException, so it must be tested
            // first to keep its own log message. Every other throwable, including coroutine
            // cancellation, is rethrown unchanged.
            when (error) {
                is UnknownHostException -> {
                    XMediatorLogger.debug(TAG, unknownHostMessage)
                    Response.error(996, "Unknown host catched".toResponseBody())
                }

                is SocketTimeoutException -> {
                    XMediatorLogger.debug(TAG, socketTimeoutMessage)
                    Response.error(997, "Socket timeout catched".toResponseBody())
                }

                is InterruptedIOException -> {
                    XMediatorLogger.debug(TAG, callTimeoutMessage)
                    Response.error(997, "Call timeout catched".toResponseBody())
                }

                else -> throw error
            }
        }
    }

    private fun resetCircuit() {
        XMediatorLogger.debug(TAG, closedStateMessage)
        errorCount = 0
        state.set(Closed)
    }

    private suspend fun fetchWaterfallCore(request: RequestParams, placementId: String, adType: String): Response<WaterfallResponseDto> {
        // The cache is keyed by placement alone, and adType is used only for the CDN fallback.
        val cacheKey = placementId
        XMediatorLogger.info(TAG, retrievingWaterfallMessage)
        val response = executeWithErrorMapping { source.fetchWaterfall(request, placementId, adType) }

        if (!response.isSuccessful) {
            return handleFailure(response, response.code(), cacheKey, adType)
        }

        val body = response.body()
        if (body == null) {
            XMediatorLogger.error(TAG, noBodyMessage)
            return handleFailure(response, 980, cacheKey, adType)
        }

        try {
            // The mapped session is discarded, so this call only checks that the body can become a
            // session before it is cached. A failure counts as code 980.
            sessionMapper.toSession(body, AdLifecycle("", 0, UptimeClock(), null))
        } catch (exception: Exception) {
            XMediatorLogger.error(TAG, deserializeErrorMessage)
            XMediatorLogger.debug(TAG) { ExceptionMessageFormatter.appendMessage(exception, StringBuilder("exception: ")) }
            return handleFailure(response, 980, cacheKey, adType)
        }

        try {
            // A failed save is counted as a 980 error and may open the circuit, yet the caller
            // still gets the successful response, and the circuit is not reset.
            cache.saveWaterfall(cacheKey, body)
        } catch (exception: Exception) {
            XMediatorLogger.error(TAG, cacheSaveErrorMessage)
            XMediatorLogger.debug(TAG) { ExceptionMessageFormatter.appendMessage(exception, StringBuilder("exception: ")) }

            val config = (config as CircuitBreakerManager).config

            recordError(980, config)
            if (errorCount > config.errorCountThreshold || state.get() == HalfOpen) {
                openCircuit(config)
            }
            return response
        }

        resetCircuit()
        return response
    }

    private suspend fun handleFailure(
        response: Response<WaterfallResponseDto>,
        code: Int,
        cacheKey: String,
        adType: String,
    ): Response<WaterfallResponseDto> {
        val config = (this.config as CircuitBreakerManager).config
        recordError(code, config)
        // A HalfOpen failure reopens the circuit even when its code is not in the counted list.
        if (errorCount > config.errorCountThreshold || state.get() == HalfOpen) {
            openCircuit(config)
        }

        // Because the state is read after the possible transition, the failure that trips the
        // breaker can already be answered from the cache when the toggle is on.
        return if (state.get() == Open && XMediatorToggles.isCbReturnsCachedOnOpenEnabled) {
            fetchFromCache(cacheKey, adType)
        } else {
            response
        }
    }

    private suspend fun fetchFromCache(cacheKey: String, adType: String): Response<WaterfallResponseDto> {
        XMediatorLogger.info(TAG, retrievingCacheMessage)
        val cachedWaterfall = cache.loadWaterfall(cacheKey)
        if (cachedWaterfall != null) {
            return Response.success(cachedWaterfall)
        }

        // With the CDN toggle off, a cache miss ends at once with code 999.
        if (!XMediatorToggles.isCdnFallbackEnabled) {
            return Response.error(999, "Cache not found".toResponseBody())
        }

        XMediatorLogger.info(TAG, cacheMissMessage)
        val cdnWaterfall = cdnSource.getAdSource(adType)
        if (cdnWaterfall != null) {
            return Response.success(cdnWaterfall)
        }
        return Response.error(999, "Cache not found".toResponseBody())
    }

    private fun recordError(code: Int, config: CircuitBreakerConfigurationDTO) {
        // Uncounted codes change nothing. For example, with error codes [500, 997], a 404 is
        // ignored while a socket timeout mapped to 997 counts.
        if (config.errorCodes.contains(code)) {
            errorCount++
            XMediatorLogger.info(TAG) { "currentErrorCount: ${errorCount} - error code received: $code" }
        }
    }

    private companion object {
        private val TAG = Category("CIRCUIT-BREAKER")
        /**
         * Log messages are held as lambdas and passed to the logger in place of plain strings.
         */
        private val configSummary: (CircuitBreakerConfigurationDTO) -> String = {
            "Circuit breaker initialized with errorCountThreshold: ${it.errorCountThreshold}, errorCodes: ${it.errorCodes}, openCircuitTime: ${it.openCircuitTime}"
        }
        private val halfOpenStateMessage = { "Circuit Breaker state: HalfOpen" }
        private val invalidStateMessage = { "Invalid circuit state" }
        private val openStateMessage = { "Circuit Breaker state: Open" }
        private val retrievingWaterfallMessage = { "Retrieving waterfall from api" }
        private val noBodyMessage = { "The waterfall response has no body" }
        private val deserializeErrorMessage = { "An error occurred while deserializing the waterfall" }
        private val cacheSaveErrorMessage = { "An error occurred while saving waterfall in cache" }
        private val retrievingCacheMessage = { "Retrieving waterfall from cache..." }
        private val cacheMissMessage = { "Cached waterfall not found, will attempt CDN fallback retrieval.." }
        private val closedStateMessage = { "Circuit Breaker state: Closed" }
        private val invalidPhaseStateMessage = { "Invalid circuit state" }
        private val unknownHostMessage = { "Handle Unknown host exception" }
        private val socketTimeoutMessage = { "Handle Socket timeout exception" }
        private val callTimeoutMessage = { "Handle Call timeout exception" }
    }
}
