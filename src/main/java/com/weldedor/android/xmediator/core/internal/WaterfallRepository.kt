/*
 * Fetches waterfalls from the server through WaterfallApi and maps each response into a Waterfall.
 * Both find and findNext first call checkNetworkConnectivity. When the network-aware retry toggle
 * is on and the connectivity source reports offline, that call returns an HttpError without
 * sending anything. Otherwise the request runs inside executeRequest under a label naming the
 * endpoint and placement. handleResponse throws on an unsuccessful or empty response, hands the
 * server's user context to the reporter, and then maps the body with the given ad lifecycle.
 */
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
    internal val apiService: WaterfallApi,
    private val sessionMapper: SessionMapper,
    private val eventQueue: ImpressionReporter?,
    private val clock: SdkInitializer2?,
) : RequestFactory {
    /**
     * Returns null when there is no reporter or no stored user context, so the request then carries
     * no client context.
     */
    internal fun buildConfig(): UserContextDto? = eventQueue?.loadStoredContext()?.values
        ?.filterIsInstance<UserContextItem>()
        ?.map { context -> UserContextItemDto(context.encoding, context.version, context.hash, context.data) }
        ?.let { UserContextDto(it) }

    override suspend fun find(request: WaterfallRequest): Either<HttpError, Waterfall> {
        checkNetworkConnectivity()?.let { return it }

        return executeRequest("xmediator/waterfall (placementId: ${request.placementId})") {
            // InitRequestLambda receives this repository and the request, and it is invoked at
            // once inside executeRequest.
            InitRequestLambda(this, request)()
        }
    }

    override suspend fun findNext(params: AdRequestParams): Either<HttpError, Waterfall> {
        checkNetworkConnectivity()?.let { return it }

        return executeRequest("xmediator/waterfall/next (placementId: ${params.placementId})") {
            // The body is copied with the user context from buildConfig, so params.body itself
            // keeps its old value; the response is passed to handleResponse with the ad lifecycle
            // from the params.
            handleResponse(params.adLifecycle, apiService.fetchNextWaterfall(params.body.copy(userContext = buildConfig()), params.placementId, params.adType))
        }
    }

    private fun checkNetworkConnectivity(): Either.Error<HttpError>? {
        // With the toggle off, requests go out whatever the connectivity.
        if (!XMediatorToggles.isNetworkAwareRetryEnabled) return null
        // A missing connectivity source counts as online.
        if (clock == null || clock.isConnected) return null

        XMediatorLogger.debug(Category.waterfall) {
            "Skipping waterfall request: device is offline. Waiting for connectivity before retrying."
        }
        return HttpError.Unexpected("No network connectivity").error()
    }

    internal suspend fun handleResponse(adLifecycle: AdLifecycle, response: Response<WaterfallResponseDto>): Waterfall {
        val body = response.body()
        // A 2xx response without a body also throws; the message joins the code and the message,
        // for example "204 - No Content".
        if (!response.isSuccessful || body == null) {
            throw IllegalStateException("${response.code()} - ${response.message()}")
        }
        // The user context from the server is merged into the stored one before the response is
        // mapped, so the next request sends it back.
        eventQueue?.resolveIncoming(body.userContext?.toModel())
        return sessionMapper.toSession(body, adLifecycle)
    }
}
