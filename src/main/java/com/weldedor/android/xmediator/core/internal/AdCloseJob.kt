/*
 * Logs an ad's close with the adapter name, then tells the repository's data source to close it.
 */
package com.weldedor.android.xmediator.core.internal

internal class AdCloseJob(
    private val repository: AdLoadRepository,
    private val adId: String
) {
    suspend fun invoke() {
        AdProviderLogger.logInfo {
            "${repository.adapterName} ad close- $adId"
        }
        repository.dataSource.onClose(adId)
    }
}
