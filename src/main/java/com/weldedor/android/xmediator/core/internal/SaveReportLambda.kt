/*
 * Stores one load report as a WaterfallResultEntity, then refreshes that placement's data on the
 * store's dispatcher.
 */
package com.weldedor.android.xmediator.core.internal

import java.util.Locale
import kotlinx.coroutines.withContext

internal class SaveReportLambda(
    private val report: LoadReport,
    private val store: HistogramCache
) {
    suspend fun run() {
        // Locale.US makes the lowercased network name independent of the device locale; counter
        // and clock values are read at insert time.
        store.storage.insertReport(
            WaterfallResultEntity(
                report.placementId,
                report.adType,
                report.network.lowercase(Locale.US),
                store.counter.get(),
                report.ecpm,
                report.latency,
                store.clock.currentTimeMillis()
            )
        )

        withContext(store.dispatcher) { store.refresh(report.placementId) }
    }
}
