package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Wraps another SessionStatsDao so storage failures never reach the caller: every call catches any
 * Throwable, logs it and returns a fallback instead.
 */
internal class SafeStorageProxy(private val delegate: SessionStatsDao) : SessionStatsDao {

    /**
     * Fire-and-forget writes: a failure is only logged, and the caller carries on as if the insert
     * succeeded.
     */
    override suspend fun insertReport(report: WaterfallResultEntity) {
        try {
            delegate.insertReport(report)
        } catch (e: Throwable) {
            // Two log levels: the warning gives a short notice, while the exception itself only
            // appears at debug level.
            XMediatorLogger.warning(Category.default) { "[Init.SafeStorageProxy] something failed in SessionStatsDao. Contact ExampleCo maintainer" }
            XMediatorLogger.debug(Category.default) { "[Init.SessionStatsDao] safe call error $e" }
        }

    }

    override suspend fun updateTimestamp(id: Int, timestamp: Long) {
        try {
            delegate.updateTimestamp(id, timestamp)
        } catch (e: Throwable) {
            XMediatorLogger.warning(Category.default) { "[Init.SafeStorageProxy] something failed in SessionStatsDao. Contact ExampleCo maintainer" }
            XMediatorLogger.debug(Category.default) { "[Init.SessionStatsDao] safe call error $e" }
        }

    }

    /**
     * On failure this returns an empty list, so callers cannot tell a failed delete from one that
     * removed nothing.
     */
    override suspend fun deleteBefore(sessionId: SessionId, timestamp: Long): List<WaterfallResultEntity> =
        try {
            delegate.deleteBefore(sessionId, timestamp)
        } catch (e: Throwable) {
            XMediatorLogger.warning { "[Init.SessionStatsDao] safe call fail, returning empty/null" }
            XMediatorLogger.debug { "[Init.SessionStatsDao] safe call error $e" }
            emptyList()
        }

    override suspend fun updateProgress(sessionId: SessionId, timestamp: Long, iteration: Int): List<WaterfallResultEntity> =
        try {
            delegate.updateProgress(sessionId, timestamp, iteration)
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

    /**
     * Null is the failure result here, distinct from any count the delegate returns.
     */
    override suspend fun deleteAll(): Long? =
        try {
            delegate.deleteAll()
        } catch (e: Throwable) {
            XMediatorLogger.warning { "[Init.SessionStatsDao] safe call fail, returning empty/null" }
            XMediatorLogger.debug { "[Init.SessionStatsDao] safe call error $e" }
            null
        }

    /**
     * Null means the lookup failed, which callers see the same as whatever null means from the
     * delegate.
     */
    override suspend fun findBySession(sessionId: SessionId): Long? =
        try {
            delegate.findBySession(sessionId)
        } catch (e: Throwable) {
            XMediatorLogger.warning { "[Init.SessionStatsDao] safe call fail, returning empty/null" }
            XMediatorLogger.debug { "[Init.SessionStatsDao] safe call error $e" }
            null
        }

    /**
     * Although the return type allows null, a failure yields an empty list, never null.
     */
    override suspend fun updateTotals(sessionId: SessionId, timestamp: Long, totalTimeMillis: Int): List<WaterfallResultEntity>? =
        try {
            delegate.updateTotals(sessionId, timestamp, totalTimeMillis)
        } catch (e: Throwable) {
            XMediatorLogger.warning { "[Init.SessionStatsDao] safe call fail, returning empty/null" }
            XMediatorLogger.debug { "[Init.SessionStatsDao] safe call error $e" }
            emptyList()
        }

    /**
     * As with updateTotals, failure gives an empty list rather than null.
     */
    override suspend fun updateCount(sessionId: SessionId, iterationCount: Int): List<WaterfallResultEntity>? =
        try {
            delegate.updateCount(sessionId, iterationCount)
        } catch (e: Throwable) {
            XMediatorLogger.warning { "[Init.SessionStatsDao] safe call fail, returning empty/null" }
            XMediatorLogger.debug { "[Init.SessionStatsDao] safe call error $e" }
            emptyList()
        }

    /**
     * The return type is non-null, so failure falls back to 0.
     */
    override suspend fun deleteBySession(timestamp: Long, sessionId: SessionId): Long =
        try {
            delegate.deleteBySession(timestamp, sessionId)
        } catch (e: Throwable) {
            XMediatorLogger.warning { "[Init.SessionStatsDao] safe call fail, returning empty/null" }
            XMediatorLogger.debug { "[Init.SessionStatsDao] safe call error $e" }
            0
        }
}
