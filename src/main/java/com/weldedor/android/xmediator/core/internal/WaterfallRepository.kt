package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.executeRequest
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import retrofit2.Response

internal class WaterfallRepository(
    private val waterfallService: AdApi,
    adRequestFactory: AdRequestFactory,
    private val eventQueue: ImpressionReporter?,
    private val clock: SdkInitializer2?,
) : RequestFactory {
    /**
     * Returns null when there is no event queue or no counters, so the request then carries no
     * client context.
     */
    private fun buildConfig(): ClientContext? = eventQueue?.getExclusionFilterCounters()?.counters
        ?.map { context -> context.toRequest() }
        ?.let(::ClientContext)

    override suspend fun find(request: WaterfallRequest): Either<HttpError, AdResponse> {
        // An offline device returns an error immediately instead of sending a request that cannot
        // succeed.
        checkNetworkConnectivity()?.let { return it }

        return executeRequest("xmediator/waterfall (placementId: ${request.placementId})") {
            handleResponse(request, waterfallService.getWaterfall(request, buildConfig()))
        }
    }

    override suspend fun findNext(params: AdRequestParams): Either<HttpError, AdResponse> {
        checkNetworkConnectivity()?.let { return it }

        return executeRequest("xmediator/waterfall/next (placementId: ${params.placementId})") {
            handleResponse(params, waterfallService.getNextWaterfall(params, buildConfig()))
        }
    }

    private fun checkNetworkConnectivity(): Either.Error? {
        if (!XMediatorToggles.isNetworkAwareRetryEnabled) return null
        // Without a connectivity source, requests are never blocked.
        if (clock == null || clock.isConnected()) return null

        XMediatorLogger.debug(Category.waterfall) {
            "Skipping waterfall request: device is offline. Waiting for connectivity before retrying."
        }
        return error(HttpError.Unexpected("No network connectivity"))
    }

    /**
     * A non-2xx response or an empty body throws, and executeRequest turns that into the returned
     * error.
     */
    private suspend fun handleResponse(request: AdRequest, response: Response<WaterfallResponse>): AdResponse {
        val body = response.body()
        if (!response.isSuccessful || body == null) {
            throw IllegalStateException("${response.code()} - ${response.message()}")
        }
        // Counters from the server replace the local exclusion counters before the response is
        // built, so the next request sends them back.
        eventQueue?.updateExclusionFilterCounters(body.clientContext?.toCounters())
        return AdRequestFactory.create(body, request)
    }
}
