/*
 * Loads network CPM data for one key on the cache config provider's coroutine context. It returns
 * null when no provider is set or when anything throws.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.withContext

internal class SafeFetchLambda(
    private val repository: CacheRepositoryImpl,
    private val key: String,
) {
    suspend fun invoke(): Any? {
        return try {
            val holder = repository.cacheConfigProvider
            if (holder == null) {
                null
            } else {
                // The load runs in the holder's context, and execution returns to the caller's
                // context afterwards.
                withContext(holder.context) {
                    NetworkCpmLoader(holder, key).load()
                }
            }
        } catch (expected: Throwable) {
            XMediatorLogger.warning(message = SafeCallErrorMessage2(expected))
            XMediatorLogger.debug(message = SafeCallErrorMessage(expected))
            null
        }
    }
}
