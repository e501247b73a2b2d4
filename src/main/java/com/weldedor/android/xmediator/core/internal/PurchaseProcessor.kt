/*
 * Puts a DAO behind purchase-repository and loader interfaces, logs each call, and turns DAO
 * exceptions into fallback values instead of letting them propagate. A new purchase is stored as
 * an entity with one field left null. Purchases are later listed through
 * getPurchasesWithoutUsdAmount and given a USD amount through updatePurchaseUsdAmount. The fetch,
 * waitForPacing and load overrides delegate to the session, range and lifetime reports. Each
 * report is wrapped in a PcInstanceListDTO, or is null when the query throws.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class PurchaseProcessor(private val dao: ListenerMarker) : PurchasesRepository, NetworkLoader {

    /**
     * The placementId argument is passed on unchanged as the session id for the session report.
     */
    override suspend fun fetch(placementId: String) = getSessionReport(placementId)

    /**
     * Nothing waits here; the call only returns the report for the range between the two values.
     */
    override suspend fun waitForPacing(from: Long, to: Long) = getReportBetween(from, to)

    override suspend fun load() = getLifetimeReport()

    /**
     * The result is false only when the DAO returns -1. Both a new insert and a DAO exception give
     * true.
     */
    override suspend fun addPurchase(xc: ReportedPurchase): Boolean = try {
        XMediatorLogger.info(Category.purchases) { xc.addPurchaseMessage() }
        // -1 means the insert was ignored because the purchase is already stored
        dao.upsertPurchase(xc.toEntity()).also {
            if (it == -1L) {
                XMediatorLogger.warning(Category.purchases) { duplicatePurchaseMessage(xc) }
            }
        } != -1L
    } catch (e: Exception) {
        XMediatorLogger.error(Category.purchases) { e.addPurchaseErrorMessage() }
        true
    }

    /**
     * If the query fails the result is an empty list, so callers see the same result as when no
     * purchase lacks a USD amount.
     */
    override suspend fun getPurchasesWithoutUsdAmount(): List<ReportedPurchase> = try {
        XMediatorLogger.debug(Category.purchases) { unconvertedPurchasesMessage() }
        dao.getPurchasesWithoutUsdAmount().map { it.toPurchase() }
    } catch (e: Exception) {
        XMediatorLogger.error(Category.purchases) { e.unconvertedPurchasesErrorMessage() }
        emptyList()
    }

    /**
     * A failure is logged and swallowed, so the caller gets no sign of whether the row was
     * updated.
     */
    override suspend fun updatePurchaseUsdAmount(purchaseId: String, usdAmount: Double) {
        try {
            XMediatorLogger.info(Category.purchases) { updatePurchaseMessage(purchaseId, usdAmount) }
            dao.updatePurchaseUsdAmount(purchaseId, usdAmount)
        } catch (e: Exception) {
            XMediatorLogger.error(Category.purchases) { e.updatePurchaseErrorMessage(purchaseId) }
        }
    }

    /**
     * A null result means the query threw. A DTO that wraps an empty list means the query ran but
     * matched no rows.
     */
    override suspend fun getReportBetween(from: Long, to: Long): PcInstanceListDTO? = try {
        XMediatorLogger.debug(Category.purchases) { reportRangeMessage(from, to) }
        PcInstanceListDTO(dao.getReportBetween(from, to).map { it.toPurchasesStats() })
    } catch (e: Exception) {
        XMediatorLogger.error(Category.purchases) { e.reportErrorMessage() }
        null
    }

    override suspend fun getSessionReport(sessionId: String): PcInstanceListDTO? = try {
        XMediatorLogger.debug(Category.purchases) { sessionReportMessage(sessionId) }
        PcInstanceListDTO(dao.getSessionReport(sessionId).map { it.toPurchasesStats() })
    } catch (e: Exception) {
        XMediatorLogger.error(Category.purchases) { e.sessionReportErrorMessage(sessionId) }
        null
    }

    override suspend fun getLifetimeReport(): PcInstanceListDTO? = try {
        XMediatorLogger.debug(Category.purchases) { lifetimeReportMessage() }
        PcInstanceListDTO(dao.getLifetimeReport().map { it.toPurchasesStats() })
    } catch (e: Exception) {
        XMediatorLogger.error(Category.purchases) { e.lifetimeReportErrorMessage() }
        null
    }
}

private fun Exception.addPurchaseErrorMessage(): String =
    "Error adding purchase: $message"

private fun ReportedPurchase.addPurchaseMessage(): String =
    "Adding purchase: $this"

private fun Exception.sessionReportErrorMessage(sessionId: String): String =
    "Error getting report for session $sessionId: $message"

private fun sessionReportMessage(sessionId: String): String =
    "Getting report for session $sessionId"

private fun Exception.reportErrorMessage(): String =
    "Error getting report: $message"

private fun reportRangeMessage(from: Long, to: Long): String =
    "Getting report from $from to $to"

private fun Exception.unconvertedPurchasesErrorMessage(): String =
    "Error getting purchases without usd amount: $message"

private fun unconvertedPurchasesMessage(): String =
    "Getting purchases without usd amount"

private fun Exception.updatePurchaseErrorMessage(purchaseId: String): String =
    "Error updating purchase $purchaseId with usd amount: $message"

private fun updatePurchaseMessage(purchaseId: String, usdAmount: Double): String =
    "Updating purchase $purchaseId with usd amount: $usdAmount"

private fun Exception.lifetimeReportErrorMessage(): String =
    "Error getting lifetime report: $message"

private fun lifetimeReportMessage(): String =
    "Getting lifetime report"

private fun duplicatePurchaseMessage(it: ReportedPurchase): String =
    "Duplicate purchase, skipping notify: ${it.purchaseId}"

/**
 * The sixth PurchaseEntity argument is always null here, because ReportedPurchase carries no value
 * for that field.
 */
private fun ReportedPurchase.toEntity() = PurchaseEntity(purchaseId, sessionId, date, amount, currency, null, sku, itemName)

/**
 * The entity's id maps back to the purchaseId position. The field set to null on insert is dropped
 * in this direction too.
 */
private fun PurchaseEntity.toPurchase() = ReportedPurchase(id, sessionId, date, amount, currency, sku, name)
