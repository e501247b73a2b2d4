package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.withContext

private class SafeFetchLambda(
    private val repository: CacheRepositoryImpl,
    private val key: String,
) {
    suspend fun invoke(): Any? {
        return try {
            val holder = repository.cacheConfigProvider
            // Without a listener there is nothing to load, so this returns null and logs nothing.
            if (holder == null) {
                null
            } else {
                withContext(holder.dispatcher) {
                    NetworkCpmLoader(holder, key).invoke()
                }
            }
        } catch (expected: Throwable) {
            XMediatorLogger.warning(message = { fetchFailureWarning(expected) })
            XMediatorLogger.debug(message = { fetchFailureDetails(expected) })
            null
        }
    }
}
