/*
 * Carries purchase totals for one SKU and converts them into a PurchasesStats.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room

import com.weldedor.android.xmediator.core.internal.PurchasesStats

internal class PurchasesStatsReportEntity(
    val sku: String?,
    val purchaseCount: Int,
    val totalAmount: Double,
    val unconvertedCount: Int,
) {

    /**
     * Passes the four fields in declaration order; a null sku stays null.
     */
    fun toPurchasesStats() = PurchasesStats(
        sku,
        purchaseCount,
        totalAmount,
        unconvertedCount
    )
}
