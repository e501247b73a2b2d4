/*
 * Declares session-stats storage. Inserting a session suspends while updateSession does not, and
 * impressions and closes are tracked per session and AdType. Reports cover a period, a session id
 * or the lifetime and may be null. getLastSessionIds lists ids except one, up to a limit, and may
 * return null.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/** The segmentation session stats: one row per session, its impressions and closes per ad type, and the reports over them. */
internal interface SessionStatsRepository {
    suspend fun insertSession(session: SessionInfo)

    fun updateSession(session: SessionInfo)

    suspend fun trackImpression(session: SessionInfo, type: AdType, ecpm: Float)

    suspend fun trackClose(session: SessionInfo, type: AdType, duration: Long)

    suspend fun generateReportForPeriod(from: Long, to: Long): SessionStatsReport?

    suspend fun generateReportForSession(id: String): SessionStatsReport?

    suspend fun generateLifetimeReport(): SessionStatsReport?

    suspend fun getLastSessionIds(excludeId: String, limit: Int): List<String>?
}
