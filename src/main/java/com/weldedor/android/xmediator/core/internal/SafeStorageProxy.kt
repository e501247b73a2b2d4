/*
 * Wraps another SessionStatsDao and forwards each call to it with the same arguments, catching any
 * Throwable the delegate throws. On failure it logs a generic warning and a debug line with the
 * error. It then returns a fallback, so the delegate's exception does not reach the caller. The
 * fallback is nothing for Unit methods, an empty list for list results, null for nullable Long
 * results, and 0 for deleteBySession. The only state is the delegate, and calls need no particular
 * order.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Implements SessionStatsDao itself, so it can be passed anywhere a SessionStatsDao is expected in
 * place of the delegate.
 */
internal class SafeStorageProxy(private val delegate: SessionStatsDao) : SessionStatsDao {

    override suspend fun insertReport(report: WaterfallResultEntity) {
        try {
            delegate.insertReport(report)
        } catch (e: Throwable) {
            XMediatorLogger.warning(Category.default) { "[Init.SafeStorageProxy] something failed in SessionStatsDao. Contact ExampleCo maintainer" }
            // Only the debug line carries the caught error's text; the warning stays generic.
            XMediatorLogger.debug(Category.default) { "[Init.SessionStatsDao] safe call error $e" }
        }

    }

    /**
     * Unit-returning methods such as this one only log on failure, and the caller gets no signal
     * that the update did not happen.
     */
    override suspend fun updateTimestamp(id: Int, timestamp: Long) {
        try {
            delegate.updateTimestamp(id, timestamp)
        } catch (e: Throwable) {
            XMediatorLogger.warning(Category.default) { "[Init.SafeStorageProxy] something failed in SessionStatsDao. Contact ExampleCo maintainer" }
            XMediatorLogger.debug(Category.default) { "[Init.SessionStatsDao] safe call error $e" }
        }

    }

    override suspend fun deleteBefore(adUnit: String, timestamp: Long): List<Float> =
        try {
            delegate.deleteBefore(adUnit, timestamp)
        } catch (e: Throwable) {
            XMediatorLogger.warning { "[Init.SessionStatsDao] safe call fail, returning empty/null" }
            XMediatorLogger.debug { "[Init.SessionStatsDao] safe call error $e" }
            // Falls back to an empty list, which the caller receives exactly as it would a
            // successful call that returned no values.
            emptyList()
        }

    override suspend fun updateProgress(adUnit: String, sessionCounter: Long, limit: Int): List<WaterfallNetwork> =
        try {
            delegate.updateProgress(adUnit, sessionCounter, limit)
        } catch (e: Throwable) {
            XMediatorLogger.warning { "[Init.SessionStatsDao] safe call fail, returning empty/null" }
            XMediatorLogger.debug { "[Init.SessionStatsDao] safe call error $e" }
            emptyList()
        }

    override suspend fun updateLastSeen(id: Int, timestamp: Long) {
        try {
            delegate.updateLastSeen(id, timestamp)
        } catch (e: Throwable) {
            XMediatorLogger.warning(Category.default) { "[Init.SafeStorageProxy] something failed in SessionStatsDao. Contact ExampleCo maintainer" }
            XMediatorLogger.debug(Category.default) { "[Init.SessionStatsDao] safe call error $e" }
        }
    }

    override suspend fun deleteAll(): Long? =
        try {
            delegate.deleteAll()
        } catch (e: Throwable) {
            XMediatorLogger.warning { "[Init.SessionStatsDao] safe call fail, returning empty/null" }
            XMediatorLogger.debug { "[Init.SessionStatsDao] safe call error $e" }
            // Returns null on failure, so the fallback is distinct from any numeric result unless
            // the delegate itself returns null.
            null
        }

    override suspend fun findBySession(adUnit: String): Long? =
        try {
            delegate.findBySession(adUnit)
        } catch (e: Throwable) {
            XMediatorLogger.warning { "[Init.SessionStatsDao] safe call fail, returning empty/null" }
            XMediatorLogger.debug { "[Init.SessionStatsDao] safe call error $e" }
            null
        }

    /**
     * A failure yields an empty list.
     */
    override suspend fun updateTotals(adUnit: String, sessionCounter: Long, sessionCount: Int): List<WaterfallNetwork> =
        try {
            delegate.updateTotals(adUnit, sessionCounter, sessionCount)
        } catch (e: Throwable) {
            XMediatorLogger.warning { "[Init.SessionStatsDao] safe call fail, returning empty/null" }
            XMediatorLogger.debug { "[Init.SessionStatsDao] safe call error $e" }
            emptyList()
        }

    /**
     * As with updateTotals, failure gives an empty list.
     */
    override suspend fun updateCount(adUnit: String, limit: Int): List<WaterfallNetwork> =
        try {
            delegate.updateCount(adUnit, limit)
        } catch (e: Throwable) {
            XMediatorLogger.warning { "[Init.SessionStatsDao] safe call fail, returning empty/null" }
            XMediatorLogger.debug { "[Init.SessionStatsDao] safe call error $e" }
            emptyList()
        }

    override suspend fun deleteBySession(sessionCounter: Long, adUnit: String): Long =
        try {
            delegate.deleteBySession(sessionCounter, adUnit)
        } catch (e: Throwable) {
            XMediatorLogger.warning { "[Init.SessionStatsDao] safe call fail, returning empty/null" }
            XMediatorLogger.debug { "[Init.SessionStatsDao] safe call error $e" }
            // The Long return type is non-null, so failure returns 0 instead of null.
            0
        }
}
