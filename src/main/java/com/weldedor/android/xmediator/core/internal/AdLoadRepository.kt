/*
 * Passes each load request straight to the data source after logging the adapter name and request
 * id. Error messages go to the data source's close job on a background coroutine.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class AdLoadRepository(
    private val dataSource: AdDataSource,
    private val adapterName: AdapterName,
    dispatcherProvider: DispatcherProvider,
) : AdLoadData {
    /**
     * SupervisorJob keeps one failed close job from cancelling later ones.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatcherProvider.backgroundContext.value)

    override suspend fun load(request: LoadRequest): MetricsResult {
        AdProviderLogger.logInfo { "$adapterName ad repository load - ${request.id}" }
        return dataSource.load(request)
    }

    override fun onError(message: String) {
        // Fire-and-forget: onError returns before adapterCloseJob runs.
        scope.launch { dataSource.adCloseJob(message) }
    }
}
