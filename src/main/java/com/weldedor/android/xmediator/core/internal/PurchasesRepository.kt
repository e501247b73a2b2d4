/*
 * Declares suspending access to stored purchases. It adds one, lists those still lacking a USD
 * amount and sets that amount by purchase id, and builds reports for a range, a session or all
 * time.
 */
package com.weldedor.android.xmediator.core.internal

/** The stored purchases (the session-stats database's purchases table) and their per-SKU reports. */
internal interface PurchasesRepository {
    /** False when the purchase is already stored. */
    suspend fun addPurchase(xc: ReportedPurchase): Boolean

    suspend fun getPurchasesWithoutUsdAmount(): List<ReportedPurchase>

    suspend fun updatePurchaseUsdAmount(purchaseId: String, usdAmount: Double)

    suspend fun getReportBetween(from: Long, to: Long): PcInstanceListDTO?

    suspend fun getSessionReport(sessionId: String): PcInstanceListDTO?

    suspend fun getLifetimeReport(): PcInstanceListDTO?
}
