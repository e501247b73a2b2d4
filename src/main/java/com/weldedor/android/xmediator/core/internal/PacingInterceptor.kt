/*
 * Holds back waterfall requests for a placement while the pacing store reports its stored pacing
 * as still waiting. Such a request gets a local 801 response after a configured sleep, and the
 * network is never called. Every other request goes through unchanged. Any response carrying both
 * pacing headers writes a pacing value for its placement, unless an unexpired entry already
 * exists. The store belongs to this interceptor instance and links the two halves: responses write
 * it, and later requests read it.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * OkHttp Interceptor for handling pacing logic.
 * It intercepts requests to `xmediator/waterfall`.
 */
class PacingInterceptor : Interceptor {
    private val settings = EventDefaults
    private val pacingStore: PacingStore = TimestampedCache()
    private val delayer: ReportMarker = EmptyAdapter()

    /**
     * Intercepts the request to `xmediator/waterfall`,
     * applying pacing logic and caching response headers for future pacing.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val placementId = originalRequest.headers["x3m-placement-id"]
        val pathOriginal = originalRequest.url.encodedPath
        val pathSegments = pathOriginal.split("/")
        // Only the last path segment is compared, so any path ending in /waterfall matches, such
        // as /v2/xmediator/waterfall.
        val lastSegment = pathSegments.last()

        val pathSegmentsTarget = "xmediator/waterfall".split("/")
        val lastSegmentTarget = pathSegmentsTarget.last()

        // Pacing only applies to waterfall requests carrying a placement id.
        if (placementId != null && lastSegment == lastSegmentTarget) {
            val pacing = pacingStore.get(placementId)
            if (pacing != null) {
                if (pacingStore.isWaiting(pacing)) {
                    logPacingApplied()
                    delayer.sleep(settings.config.pacingSleepDuration)
                    // Returning here skips chain.proceed, so nothing is sent. The caller gets code
                    // 801 with an empty body instead.
                    return Response.Builder()
                        .code(801)
                        .message("pacing")
                        .protocol(Protocol.HTTP_2)
                        .body("".toResponseBody())
                        .request(originalRequest)
                        .build()
                }
            }
        }

        val originalResponse = chain.proceed(originalRequest)

        parsePacingHeaders(originalResponse.headers)?.let { (placementIdResponse, pacingTimeout) ->
            val current = pacingStore.get(placementIdResponse)
            // An existing entry is replaced only once the store's clock reaches its endTimestamp,
            // so repeated headers cannot extend a window that is still running.
            val shouldUpdate = current == null || pacingStore.clock() >= current.endTimestamp
            if (shouldUpdate) {
                pacingStore.put(placementIdResponse, pacingTimeout)
            }
        }

        return originalResponse
    }

    private fun logPacingApplied() {
        XMediatorLogger.warning(PacingLogs.tag) { "Pacing applied sleep duration: ${settings.config.pacingSleepDuration}" }
    }

    private fun parsePacingHeaders(headers: Headers): Pair<String, Long>? {
        // A missing or non-numeric x3m-pacing value becomes null, and then nothing is recorded.
        val pacingTimeout = headers["x3m-pacing"]?.toLongOrNull()
        val placementIdResponse = headers["x3m-placement-id"]
        if (pacingTimeout != null && placementIdResponse != null) {
            XMediatorLogger.warning(PacingLogs.tag) { "Pacing headers: pacingTimeout = $pacingTimeout, placementId = $placementIdResponse" }
            return placementIdResponse to pacingTimeout
        }
        return null
    }
}
