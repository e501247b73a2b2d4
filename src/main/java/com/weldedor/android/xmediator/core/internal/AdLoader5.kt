/*
 * Turns a request string into a logging context. It passes the string with empty custom properties
 * to the request handler. On success it builds a tracker from the result, records timings on it,
 * starts the tracker's event source and wraps it with the logger. A handler error is returned
 * unchanged.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger

internal class AdLoader5(
    private val logger: AdTypeLogger,
    private val loader: AdOpportunityFactory,
    private val fetcher: AdRequestHandler
) {
    val timing = ElapsedTimer()

    suspend fun load(request: String): Either<Any?, AdTypeLoggingContext> {
        // The start is stamped before the handler call, and timeToInitializedMs is read from the
        // same timer after the handler returns.
        timing.start = timing.clock.now()
        return when (val resultEither = fetcher.handleRequest(AdLoadData(request, CustomProperties()))) {
            is Either.Error -> error(resultEither.error)
            is Either.Success -> {
                val result = resultEither.value
                loader.createTracker(result, null).also {
                    it.timeToInitializedMs = timing.elapsed()
                    it.apply { timeToLoadStart = clock.now() }.eventSource.start()
                }.let {
                    success(AdTypeLoggingContext(logger, result, it))
                }
            }
        }
    }
}
