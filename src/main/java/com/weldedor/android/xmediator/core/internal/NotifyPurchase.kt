/*
 * Suspends for the round trip; callers must handle a null amount.
 */
package com.weldedor.android.xmediator.core.internal

/** Posts a purchase to the backend; gives the USD amount the backend answers, or null. */
internal interface NotifyPurchase {
    suspend operator fun invoke(purchase: PurchaseData): Double?
}
