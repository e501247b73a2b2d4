/*
 * This is a suspend function object. When the cache repository has a config provider, it switches
 * to that provider's coroutine context and returns what NetworkCpmSummaryLambda produces for the
 * key. With no provider it returns null.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal class LoadWaterfallLambda(
    private val source: CacheRepositoryImpl,
    private val key: String,
) : suspend (CoroutineScope) -> List<Map<String, Map<String, Any?>>>? {
    override suspend fun invoke(scope: CoroutineScope): List<Map<String, Map<String, Any?>>>? =
        try {
            source.cacheConfigProvider?.let { withContext(context = it.context) { NetworkCpmSummaryLambda(it, key)() } }
        } catch (ec: Throwable) {
            XMediatorLogger.warning(message = SafeCallErrorMessage2(ec))
            XMediatorLogger.debug(message = SafeCallErrorMessage(ec))
            null
        }
}
