/*
 * Posts a purchase to the server up to three times and returns the value it sends back. The stored
 * client context is read once and sent on every attempt, and on success the response's context
 * goes to the listener. A 400 ends with null and a currency warning. Other failed responses and
 * exceptions lead to the next attempt, and after three failures the result is null.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Purchase notification constants and log messages.
 * */
private object PurchaseNotifierConstants {
    const val MAX_ATTEMPTS = 3
    const val BAD_REQUEST = 400

    /**
     * attempt is zero-based, so index 1 logs as Attempt #2.
     */
    fun attemptMessage(attempt: Int, purchaseId: String) = "Attempt #${attempt + 1} to notify purchase $purchaseId"
    fun invalidCurrencyMessage(purchase: PurchaseData) = "Purchase ${purchase.transaction.purchaseId} currency is not valid."
    fun errorNotifyingMessage(purchase: PurchaseData, e: java.lang.Exception) =
        "Error notifying purchase ${purchase.transaction.purchaseId}: ${e.message}"

    /**
     * Logs every attempt but the first one.
     * */
    fun logAttempt(attempt: Int, purchaseId: String) {
        // Only retries, at indices 1 and 2, reach the log.
        if (attempt == 0) {
            return
        }
        XMediatorLogger.debug(Category.purchases) { attemptMessage(attempt, purchaseId) }
    }
}

/**
 * Sends purchase data to the server, retries on failure, and stores the context returned by the server.
 *
 * @param purchase purchase data to notify
 * @return value returned by the server for the purchase, or null
 */
internal class PurchaseNotifier(
    private val api: PurchaseApi,
    private val listener: ImpressionReporter?
) : NotifyPurchase {
    override suspend operator fun invoke(purchase: PurchaseData): Double? {
        // Built before the loop, so every attempt sends the same context; null without a listener.
        val clientContext = listener?.loadStoredContext()?.toDto()
        repeat(PurchaseNotifierConstants.MAX_ATTEMPTS) { attemptNumber ->
            try {
                val purchaseId = purchase.transaction.purchaseId
                PurchaseNotifierConstants.logAttempt(attemptNumber, purchaseId)
                val requestBody = purchase.create(clientContext)
                val response = api.purchase(requestBody)
                if (response.isSuccessful) {
                    listener?.let { listener ->
                       listener.resolveIncoming(response.body()?.context?.toModel())
                    }
                    // repeat is inline, so this returns from invoke and stops further attempts.
                    return response.body()?.value
                } else if (response.code() == PurchaseNotifierConstants.BAD_REQUEST){
                    XMediatorLogger.warning(Category.purchases) {
                        PurchaseNotifierConstants.invalidCurrencyMessage(purchase)
                    }
                    // A 400 is not retried.
                    return null
                }
            } catch (e: java.lang.Exception) {
                XMediatorLogger.warning(Category.purchases) {
                    PurchaseNotifierConstants.errorNotifyingMessage(purchase, e)
                }
            }
        }
        return null
    }
}
