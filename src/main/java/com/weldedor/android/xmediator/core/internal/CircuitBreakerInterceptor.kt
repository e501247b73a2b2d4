package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * OkHttp interceptor that applies the global circuit breaker to xMediator waterfall API requests.
 */
internal class CircuitBreakerInterceptor(
    private val circuitBreaker: GlobalCircuitBreaker,
) : Interceptor {

    /**
     * Non-waterfall requests and a disabled toggle bypass the breaker entirely.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Circuit breaker only applies to waterfall API calls.
        if (!XMediatorToggles.isGlobalCircuitBreakerEnabled || !WaterfallUrlMatcher.isWaterfallUrl(request.url)) {
            return chain.proceed(request)
        }
        // Successful responses and 995 are not failures; any other status code is handed to the
        // breaker as the failure code.
        return try {
            circuitBreaker.execute(
                block = { chain.proceed(request) },
                onFailure = { it.close() },
                endpoint = request.url.host + request.url.encodedPath,
                codeOfException = { response ->
                    if (response.isSuccessful || response.code == 995) null else response.code
                },
            )
        } catch (ex: CircuitOpenException) {
            // Callers receive 995 both from this synthetic response and, by the rule above, never
            // count it as a failure, so short-circuited calls do not feed the breaker.
            val message = ex.code?.let { "Circuit open due to code: ${it.toInt()}" } ?: "Circuit open"
            // Circuit is open: answer with a synthetic 995 response instead of calling the network.
            Response.Builder()
                .code(995)
                .message(message)
                .protocol(Protocol.HTTP_2)
                .body("".toResponseBody())
                .request(request)
                .build()
        }
    }
}
