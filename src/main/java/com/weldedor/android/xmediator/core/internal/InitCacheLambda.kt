/*
 * Runs one initialization through the cache initializer and maps its response to a configuration,
 * resolving the stored fallback first and storing the new response afterwards when the toggles
 * allow.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class InitCacheLambda(private val initializer: CacheInitializer, private val request: InitializationRequestDTO) {
    suspend operator fun invoke(): InitResponse {
        if (XMediatorToggles.isCleanInitCacheEnabled) {
            initializer.fallback.resolveInitFallback()
        }

        val last = initializer.initialize(request)
        val config = last.dto.toInitConfiguration(last.fallbackStrategy)
        // Only a response whose fallback strategy is NONE is stored as the next fallback; a
        // response with any other strategy leaves the stored one as it is.
        if (last.fallbackStrategy == FallbackStrategy.NONE && XMediatorToggles.isInitFallbackWriteEnabled) {
            initializer.fallback.storeInitFallback(last.dto)
        }
        initializer.networkMonitor?.resolveIncoming(last.dto.userContext?.toModel())

        return config
    }
}
