/*
 * Builds one behavioral stats report for a time window by computing session and cache stats at the
 * same time. It then stores the report in the caller's map under the timeframe key, replacing any
 * earlier entry for that key. Both jobs run inside coroutineScope, so if either one fails, the
 * other is cancelled and the exception propagates.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun ReportGenerator.reportWindowJob(
    reports: MutableMap<Long, BehavioralStatsReport>,
    timeframe: Long,
    startMs: Long,
    endMs: Long,
) = coroutineScope {
    val sessionStatsDeferred = async(logger.dispatcher.value) {
        generateSessionStats(sessionDataProvider, startMs, endMs)
    }
    val cacheStatsDeferred = async(logger.dispatcher.value) {
        generateCacheStats(cacheDataProvider, startMs, endMs)
    }

    val sessionStats = sessionStatsDeferred.await()
    val cacheStats = cacheStatsDeferred.await()

    // A window with neither kind of stats adds nothing. If only one kind exists, the missing one
    // is filled with an empty placeholder, such as zero sessions or an empty instance list.
    if (sessionStats != null || cacheStats != null) {
        reports += timeframe to BehavioralStatsReport(
            sessionStats
                ?: SessionStatsReport(
                    sessionCount = 0,
                    activeTime = 0,
                    totalTime = 0,
                    adTypeStats = emptyMap(),
                ),
            cacheStats
                ?: PcInstanceListDTO(emptyList()),
        )
        XMediatorLogger.debug(Category.behavioralStats) { "Generated report for timeframe: $timeframe" }
    }
}
