/*
 * Waits for connectivity, then builds a domain configuration from the cache-init request,
 * attaching any stored client contexts, and queries the init API with it.
 */
package com.weldedor.android.xmediator.core.internal

internal class RuleLookupLambda(
    private val CacheInitializer: CacheInitializer,
    private val CacheInitRequest: CacheInitRequest,
) {
    suspend operator fun invoke(): Any? {
        // Suspends until connectivity is available, so the lookup is never sent while offline.
        CacheInitializer.awaitConnectivity()
        val api = CacheInitializer.initApi
        // Stored contexts are read when the request is built and mapped to API DTOs.
        val contextProvider = CacheInitializer.networkMonitor
        // With no network monitor, or no stored contexts, the client context stays null. Only the
        // stored map's values are sent and its keys are dropped.
        val currentContext = contextProvider?.loadStoredContext()?.let { stored ->
            ClientContext(userContexts = stored.values.map { ctx ->
                UserContextItemDto(
                    encoding = ctx.encoding,
                    version = ctx.version,
                    hash = ctx.hash,
                    data = ctx.data,
                )
            })
        }
        return api.find(CacheInitRequest.toDomainConfig(clientContext = currentContext))
    }
}
