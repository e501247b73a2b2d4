package com.weldedor.android.xmediator.core.internal

import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

internal class CacheRepositoryImpl(
    val deviceRepository: SessionManager,
) : AdRepositoryHolder, CacheRepository {
    /**
     * The SupervisorJob keeps one failed child from cancelling the other jobs in this scope.
     */
    internal val scope: CoroutineScope = CoroutineScope(SupervisorJob() + DispatcherHolder().dispatcherContext.value)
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

    /** The refill metrics of [placementId] that its load results and waterfall extras carry; null values are left out. */
    @Suppress("UNCHECKED_CAST")
    override suspend fun getRefillMetrics(placementId: String): Map<String, Any> =
        SessionMetricsCollector(this, placementId).collect().filterValues { it != null } as Map<String, Any>

    /** This session's network CPMs of [placementId] in the eCPM history. */
    internal suspend fun loadAdaptersCpms(placementId: String) = LoadAdaptersCoroutine(this, placementId).execute()

    /** The first and last network CPMs of [placementId] in its last sessions of the eCPM history. */
    internal suspend fun recentComputedRequests(placementId: String) = LoadWaterfallLambda(this, placementId)(scope)

    /** The last four network CPMs of [placementId] in the eCPM history. */
    internal suspend fun cpmSequence(placementId: String) = SafeFetchLambda(this, placementId).invoke()
}
