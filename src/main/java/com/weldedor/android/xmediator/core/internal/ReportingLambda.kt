package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.withContext

/**
 * Runs the listener's work on its coroutine context. Failures are logged instead of propagated.
 */
@Suppress("TooGenericExceptionCaught")
internal suspend fun CacheRepositoryImpl.reportingLambda() {
    val category = Category.default
    try {
        // No listener means nothing runs and nothing is logged.
        val worker = cacheConfigProvider ?: return
        withContext(worker.scope) {
            TotalBiddingRequestsHandler(worker)
        }
    } catch (t: Throwable) {
        XMediatorLogger.warning(category) { t.toString() }
        XMediatorLogger.debug(category) { t.stackTraceToString() }
    }
}
