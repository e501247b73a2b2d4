/*
 * Declares suspending calls that track a purchase event, return purchase reports for a time range,
 * one session or the lifetime, and notify unconverted purchases.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.PurchaseEvent

/** The purchases the host tracks (XMediatorAds.eventTracker), and their stats reports. */
internal interface PurchaseService {
    suspend fun trackPurchase(event: PurchaseEvent)

    suspend fun getReportForRange(from: Long, to: Long): Any?

    suspend fun getSessionReport(sessionId: String): Any?

    suspend fun getLifetimeReport(): Any?

    suspend fun notifyUnconvertedPurchases()
}
