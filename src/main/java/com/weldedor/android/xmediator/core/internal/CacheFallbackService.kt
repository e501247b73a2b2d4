/*
 * Wraps a WaterfallApi, delegating every call to it, and adds a cache around fetchWaterfall.
 * Successful responses that pass a mapping check are saved to the cache, and certain failures are
 * answered from that same cache.
 */
package com.weldedor.android.xmediator.core.internal

import java.io.IOException
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response

internal class CacheFallbackService(
    private val delegate: WaterfallApi,
    private val cacheSource: WaterfallCircuitBreaker,
    private val assetPreloader: SessionMapper,
    private val circuitBreaker: GlobalCircuitBreaker
) : WaterfallApi by delegate {

    override suspend fun fetchWaterfall(
        requestParams: RequestParams,
        bidRequestBody: String,
        routeKey: String
    ): Response<AdSourceConfig> {
        // Only an IOException raised while the global circuit breaker is open is answered from the
        // cache. Any other exception, and an IOException with the breaker closed, reaches the
        // caller unchanged.
        val response = runCatching { delegate.fetchWaterfall(requestParams, bidRequestBody, routeKey) }
            .getOrElse { throwable ->
                if (throwable !is IOException || !circuitBreaker.isOpen) throw throwable

                return fetchFromCache(bidRequestBody, routeKey)
            }

        if (response.isSuccessful) {
            // A successful response with a null body is returned without being cached.
            response.body()?.let { waterfallResponse ->
                try {
                    // The waterfall is saved only if mapping it with a fixed AdLifecycle succeeds.
                    // Any exception from mapping or saving is swallowed, and the network response
                    // is still returned.
                    validate(waterfallResponse, AdLifecycle("", 0, ZeroClock(), null))
                    cacheSource.saveWaterfall(bidRequestBody, waterfallResponse)
                } catch (e: Exception) {
                    // A response that cannot be cached is still returned.
                }
            }
        } else if (response.code() == 995) {
            // A 995 status falls back to the cache like a network failure, but without the circuit
            // breaker check.
            return fetchFromCache(bidRequestBody, routeKey)
        }
        return response
    }

    /** Maps the waterfall as the loads will, only to check that it is usable; a failure throws. */
    private fun validate(waterfall: AdSourceConfig, lifecycle: AdLifecycle) = assetPreloader.toSession(waterfall, lifecycle)

    /**
     * A cache miss becomes an error response with code 999 and the body "Cache not found" rather
     * than an exception, so callers always receive a Response.
     */
    private suspend fun fetchFromCache(
        bidRequestBody: String,
        routeKey: String
    ): Response<AdSourceConfig> = cacheSource.getWaterfall(bidRequestBody, routeKey)?.let { cachedResponse ->
        Response.success(cachedResponse)
    } ?: Response.error(999, "Cache not found".toResponseBody(null))
}

/** The waterfall response, as CacheFallbackService names it. */
internal typealias AdSourceConfig = WaterfallResponseDto
