/*
 * Answers every segment query with an empty PcInstanceListDTO and makes syncSegments do nothing.
 * trackPurchase records nothing and only logs an error naming the dropped purchase when purchase
 * segmentation is toggled on.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.PurchaseEvent
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class NoOpSegmentationService : SegmentationService {
    private companion object {
        private val purchaseNotTrackedMessage: (PurchaseEvent) -> String = {
            "Service not initialized, purchase not tracked: $it"
        }
    }

    override suspend fun fetchSegmentsFor(): PcInstanceListDTO =
        PcInstanceListDTO(emptyList())

    override suspend fun fetchSegmentsForKey(key: String): PcInstanceListDTO =
        PcInstanceListDTO(emptyList())

    override suspend fun fetchSegmentsForRange(startPosition: Long, endPosition: Long): PcInstanceListDTO =
        PcInstanceListDTO(emptyList())

    override suspend fun trackPurchase(purchaseData: PurchaseEvent) {
        // With the toggle off, purchases are dropped without any log entry.
        if (XMediatorToggles.isPurchasesSegmentationEnabled) {
            XMediatorLogger.error(purchaseCategory) { purchaseNotTrackedMessage(purchaseData) }
        }
    }

    override suspend fun syncSegments() { }
}
