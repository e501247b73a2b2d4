package com.weldedor.android.xmediator.core.internal

import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

internal class CacheRepositoryImpl(
    val deviceRepository: SessionManager,
) : AdRepositoryHolder {
    /**
     * The SupervisorJob keeps one failed child from cancelling the other jobs in this scope.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + DispatcherHolder().dispatcherContext.value)
    var cacheConfigProvider: HistogramCache? = null

    @JvmField
    val cache = ResettableCacheStore(deviceRepository)

    fun recordNetworkReady(
        adapterType: String,
        networkLoadTimeMs: Long,
    ) {
        cache.loadingByKey[adapterType] = networkLoadTimeMs

        // Publishes the whole set of ready adapter types after each update, not only the newest
        // one.
        SettingsRegistry.settings.baseSettings["NETWORK_READY".lowercase(Locale.US)] = cache.loadingByKey.keys.toList()
    }
}
