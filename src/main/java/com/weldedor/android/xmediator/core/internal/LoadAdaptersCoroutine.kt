/*
 * Loads the CPM entries for one placement through the store's cache config provider, running on
 * that provider's context. It returns null when no provider is set, and also when a throwable is
 * caught, after logging it once as a warning and once as a debug message.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.withContext

internal class LoadAdaptersCoroutine(
    private val store: CacheRepositoryImpl,
    private val placementId: String,
) {
    suspend fun execute(): List<Map<String, Any?>>? {
        try {
            val cache = store.cacheConfigProvider ?: return null
            return withContext(cache.context) { cache.loadCpms(placementId) }
        } catch (e: Throwable) {
            val wrappedError = SafeCallErrorMessage2(e)
            XMediatorLogger.warning(message = wrappedError)
            XMediatorLogger.debug(message = SafeCallErrorMessage(e))
        }
        return null
    }
}
