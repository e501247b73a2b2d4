/*
 * Handles a reported purchase only while the purchase notification toggle is on. It turns the
 * purchase into a value with EventFactory2.create and invokes the PurchaseNotifier with it. Any
 * returned USD price is stored in PurchasesRepository under the purchase id.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class PurchaseNotifier2(
    private val purchaseRecorder: PurchasesRepository,
    private val validator: PurchaseNotifier,
    private val priceResolver: EventFactory2,
) {

    suspend fun notifyPurchase(purchase: ReportedPurchase) {
        if (!XMediatorToggles.isPurchasesNotificationEnabled) {
            XMediatorLogger.info(Category.purchaseCategory) { "Purchase notification is disabled. Skipping purchase: $purchase" }
            return
        }

        XMediatorLogger.info(Category.purchaseCategory) { "Notifying purchase: $purchase" }

        // A null result from the validator skips the repository call, so nothing is written for
        // that purchase.
        priceResolver.create(purchase)
            .let { purchaseForValidation ->
                validator(purchaseForValidation)
            }?.also { priceUSD ->
                purchaseRecorder.updatePurchaseUsdAmount(purchase.purchaseId, priceUSD)
            }
    }
}
