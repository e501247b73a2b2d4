/*
 * Starts one AdapterInitWithTimeout per partner flagged earlyInit, all concurrently in the
 * caller's scope. It waits for every one and wraps the results, in partner order, in a
 * MediationResult. If any initialization throws, awaitAll rethrows that failure instead of
 * returning a result.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class PreInitializeNetworksCoroutine(
    private val initRequest: InitResponse,
    private val initializer: ConfigRepository,
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope): MediationResult {
        XMediatorLogger.info(tag = LogTags.CATEGORY) {
            buildStartMessage(initRequest)
        }
        return initRequest
            .partners
            .filter { partner -> partner.earlyInit }
            .map { partner -> coroutineScope.async { AdapterInitWithTimeout(initRequest, partner, initializer).invoke() } }
            .awaitAll()
            .let { results -> MediationResult(results) }
    }

    private companion object {
        /**
         * The count covers all partners in the request, not only the early-init ones that are
         * started.
         */
        private fun buildStartMessage(request: InitResponse): String = "Pre-initializing networks parallel: ${request.partners.size} networks."
    }
}
