/*
 * Supplies default report methods over providers that an implementer must supply. Session stats
 * come from the SessionStatsRepository's period report. Cache stats come from the NetworkLoader's
 * waitForPacing over the same range. A single session's report comes from running
 * LoadWaterfallPairLambda inside a coroutineScope and taking the second element of its result.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.coroutineScope

/**
 * What the report jobs (reportWindowJob, ReportGenerationLambda) read: the session stats and the
 * purchases, each report pairing a session report with the purchases of the same sessions.
 */
internal interface ReportGenerator {
    val logger: DispatcherProvider
    val dispatcherProvider: DispatcherProvider
    val sessionDataProvider: SessionStatsRepository
    val cacheDataProvider: NetworkLoader

    suspend fun generateSessionStats(source: SessionStatsRepository, from: Long, to: Long): SessionStatsReport? =
        source.generateReportForPeriod(from, to)

    suspend fun generateCacheStats(source: NetworkLoader, from: Long, to: Long): PcInstanceListDTO? =
        source.waitForPacing(from, to)

    /** The report of one past session; null when it has neither stats nor purchases. */
    suspend fun loadSessionReport(sessionId: String): BehavioralStatsReport? =
        coroutineScope { LoadWaterfallPairLambda(this@ReportGenerator, sessionId)(this).second }
}
