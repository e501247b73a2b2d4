package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.withContext

class LoadAdaptersCoroutine(
    private val store: CacheRepositoryImpl,
    private val placementId: String,
) {
    suspend fun execute(): List<CacheEntry?>? {
        try {
            // Without a listener there is nothing to load, so this returns null the same way a
            // failure does; callers cannot tell the two apart.
            val cache = store.cacheConfigProvider ?: return null
            val lambda = LoadCpmsLambda(cache, placementId)
            return withContext(cache.dispatcher, lambda)
        } catch (e: Throwable) {
            val wrappedError = SafeCallErrorMessage2(e)
            XMediatorLogger.warning(message = wrappedError)
            XMediatorLogger.debug(message = SafeCallErrorMessage3(e))
        }
        return null
    }
}
