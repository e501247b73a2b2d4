/*
 * An OkHttp interceptor that works only while round trip tracking is toggled on. Before sending,
 * it turns whatever the shared store holds into an x3m-rtt header. It then times chain.proceed
 * with elapsedRealtime and, from the response's x3m-pt header, builds a new metric. The metric is
 * logged and put back into the same store, ready for a later request.
 */
package com.weldedor.android.xmediator.core.internal

import android.os.SystemClock
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * Sends the round trip metric of the previous request in a header and records the metric of the
 * current one: its total time and its round trip time without the server processing time.
 */
internal class RoundTripLatencyInterceptor : Interceptor {

    /**
     * This store is shared with every other user of PendingRequestHolder.instance, not owned by
     * this interceptor.
     */
    private val store: MetricStore = PendingRequestHolder.instance
    /**
     * elapsedRealtime is monotonic, so changes to the wall clock cannot skew the measured total
     * time.
     */
    private val clock: () -> Long = { SystemClock.elapsedRealtime() }

    override fun intercept(chain: Interceptor.Chain): Response {
        // While tracking is off, the request goes out unchanged, and the store is neither read nor
        // filled.
        if (!XMediatorToggles.roundTripLatencyTrackingEnabled)
            return chain.proceed(chain.request())

        val request = attachMetricHeader(chain)
        val startedAt = clock()
        val response = chain.proceed(request)

        recordRoundTrip(response, request, totalTime = clock() - startedAt)
        return response
    }

    private fun attachMetricHeader(chain: Interceptor.Chain): Request {
        // When the store yields null, no header is added and the rebuilt request matches the
        // original.
        val header = store.consumeAndConvertToHeader()
        val builder = chain.request().newBuilder()
        header?.let {
            XMediatorLogger.debug(Category(RoundTripCategory.DEBUG_TAG)) { buildConsumeLogMessage(it, chain) }
            // header() replaces any x3m-rtt value the request already had rather than adding a
            // second one.
            builder.header("x3m-rtt", it)
        }
        return builder.build()
    }

    private fun buildConsumeLogMessage(header: String, chain: Interceptor.Chain): String {
        // The last non-empty segment is used because OkHttp reports a trailing slash as an empty
        // final segment. For example, /v1/waterfall/ gives "waterfall", and a bare host gives "".
        val lastNonEmptySegment = chain.request().url
            .pathSegments
            .lastOrNull { it.isNotEmpty() }
            .orEmpty()
        return "Consuming metric $header for path $lastNonEmptySegment"
    }

    private fun recordRoundTrip(response: Response, request: Request, totalTime: Long) {
        // If x3m-pt is missing or not a whole number, no metric is recorded, but the response is
        // still returned.
        val rawProcessingTime = response.header("x3m-pt") ?: return
        val serverProcessingTime = rawProcessingTime.toLongOrNull() ?: return
        // Example: a total of 250 ms with 180 ms of server processing gives 70. A server time of
        // 300 would give -50, which is clamped to 0.
        val roundTripTime = maxOf(totalTime - serverProcessingTime, 0L)
        val pathSuffix = request.url.pathSegments.lastOrNull { it.isNotEmpty() }.orEmpty()
        val metric = RoundTripMetric(roundTripTime, totalTime, pathSuffix)

        XMediatorLogger.debug(Category(RoundTripCategory.DEBUG_TAG)) { metric.describe() }
        XMediatorLogger.info(Category(RoundTripCategory.TAG)) { metric.toJson() }

        store.put(metric)
    }

    private fun RoundTripMetric.describe() = "Adding round trip metric $this"

    private fun RoundTripMetric.toJson(): String {
        return JSONObject().apply {
            put("rtt", roundTripTime)
            put("tt", totalTime)
            put("p", pathSuffix)
        }.toString()
    }
}
