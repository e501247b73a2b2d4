package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.PurchaseEvent
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.UUID

/**
 * Parameters are stored under narrower types; io and ll are taken but never kept.
 */
internal class PurchaseReporter(store: PurchaseProcessor, notifier: PurchaseNotifier2, sessionContext: AppInfoSource, io: DispatcherProvider, ll: SystemClock2) : PurchaseService {

    private val store: PurchasesRepository = store

    private val notifier: PurchaseNotifier2 = notifier

    private val sessionContext: AppInfoSource = sessionContext

    /**
     * Records a purchase event, notifies the notifier when applicable, and forwards purchase analytics.
     *
     * Logs the purchase event, generates a transaction id when missing or disabled by toggles,
     * builds a ReportedPurchase, stores it and notifies the notifier if the store reports success,
     * and routes the purchase to analytics if an AnalyticsEventRouter instance exists.
     *
     * @param event The purchase event to record and forward.
     */
    override suspend fun trackPurchase(event: PurchaseEvent) {
        XMediatorLogger.info(Category.purchases) {
            "Tracking purchase: ${event}"
        }
        // A supplied transaction id is dropped when the toggle is off, so every purchase then gets
        // a fresh random id.
        val transactionId = if (event.transactionId != null && XMediatorToggles.isPurchaseTransactionIdEnabled) event.transactionId else null
        // Always yields a non-null id, so ReportedPurchase never carries a missing transaction id.
        val validTransactionId = transactionId ?: UUID.randomUUID().toString()
        val session = sessionContext.currentSession
        val reportedPurchase = ReportedPurchase(
            validTransactionId,
            session.id,
            System.currentTimeMillis(),
            event.amount,
            event.currency,
            event.sku,
            event.name
        )
        // Notification depends on the store accepting the purchase; when addPurchase returns
        // false, for example on a rejected duplicate, nothing is notified.
        if (store.addPurchase(reportedPurchase)) {
            notifier.notifyPurchase(reportedPurchase)
        }
        // Analytics gets the raw event with its original transaction id, not the generated one,
        // whether or not storage succeeded.
        if (AnalyticsEventRouter.instance != null) {
            AnalyticsEventRouter.routePurchase(event)
        }
    }

    /**
     * Retrieves purchases recorded between two epoch timestamps.
     *
     * @param from Epoch milliseconds marking the start of the range.
     * @param to Epoch milliseconds marking the end of the range.
     * @return The stored purchases between `from` and `to`.
     */
    override suspend fun getReportForRange(from: Long, to: Long): Any? {
        XMediatorLogger.info(Category.purchases) {
            "Getting report from $from to $to"
        }
        return store.getReportBetween(from, to)
    }

    /**
     * Retrieves the purchase report for the given session.
     *
     * @param sessionId The session identifier whose purchase report should be returned.
     * @return The purchase report for the specified session.
     */
    override suspend fun getSessionReport(sessionId: String): Any? {
        XMediatorLogger.info(Category.purchases) {
            "Getting report for session $sessionId"
        }
        return store.getSessionReport(sessionId)
    }

    /**
     * Retrieve the lifetime purchase report.
     *
     * @return The lifetime purchase report.
     */
    override suspend fun getLifetimeReport(): Any? {
        XMediatorLogger.info(Category.purchases) {
            "Getting lifetime report"
        }
        return store.getLifetimeReport()
    }

    /**
     * Notifies the configured purchase notifier about stored unconverted purchases.
     *
     * If purchase notifications for unconverted purchases are disabled, logs a debug message and returns without notifying. Otherwise, retrieves unconverted purchases from the store and calls the notifier for each one.
     */
    override suspend fun notifyUnconvertedPurchases() {
        if (!XMediatorToggles.isPurchasesNotifyUnconvertedEnabled) {
            XMediatorLogger.debug(Category.purchases) {
                "Unconverted purchases notification is disabled"
            }
            return
        }
        // The store picks purchases that lack a USD amount; they are notified again on every call
        // until the store no longer lists them.
        store.getPurchasesWithoutUsdAmount().forEach { purchase ->
            XMediatorLogger.info(Category.purchases) {
                "Notifying previously unnotified purchase: ${purchase}"
            }
            // Nothing is marked here after notifying, so that state has to change in the store or
            // notifier.
            notifier.notifyPurchase(purchase)
        }
    }
}
