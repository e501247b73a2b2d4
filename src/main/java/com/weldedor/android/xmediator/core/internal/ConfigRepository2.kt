/*
 * Builds and caches one BidResponse that pairs per-timeframe behavioral reports with reports for
 * recent sessions. fetchState generates both parts once, and getState returns the cached value, or
 * null before the first successful fetchState. Window reports come from the segmentation config's
 * timeframes, measured against one clock reading. Session reports depend on the config's
 * last-session count and on session ids from the session store.
 */
package com.weldedor.android.xmediator.core.internal

import android.content.Context
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.coroutineScope

/**
 * Generates the time-windowed and session reports.
 */
internal class ConfigRepository2(private val config: Context,
                                 private val repository: NetworkLoader,
                                 private val api: ConfigReader,
                                 override val logger: DispatcherProvider,
                                 private val clock: Clock,
                                 private val sessionInfo: AppInfoSource,
                                 private val dao: EventMarker) : MetricsProvider, ReportGenerator {

    override val dispatcherProvider get() = logger
    /**
     * Each access casts dao, so a dao that does not implement SessionStatsRepository makes this
     * throw.
     */
    override val sessionDataProvider get() = dao as SessionStatsRepository
    override val cacheDataProvider get() = repository

    /** Generated reports, or null until they are generated. */
    private var reports: BidResponse? = null

    override fun getState(): BidResponse? = reports

    override suspend fun fetchState() {
        XMediatorLogger.info(Category.reports) { "Generating reports..." }

        if (reports != null) {
            // Avoid regenerating the same reports multiple times.
            XMediatorLogger.debug(Category.reports) { "Reports already generated" }
            return
        }
        // Window reports are collected before session reports, and reports is set only after both
        // finish.
        val windowJobs = collectWindowReports()
        val session: LinkedHashMap<String, BehavioralStatsReport>? = collectReportDetails()
        reports  = BidResponse(
            windowJobs,
            session,
        )

        XMediatorLogger.debug(Category.reports) { "Generated reports: $reports" }
    }

    suspend fun collectWindowReports(): Map<Long, Any?> {
        // The clock is read once, so every timeframe window ends at the same instant.
        val now = clock.now()
        val configStore = api as SegmentationConfigStore
        val segmentationConfig = configStore.loadConfig()
        val windowJobs = LinkedHashMap<Long, BehavioralStatsReport>()
        segmentationConfig.reportTimeframesSeconds.forEach {
            coroutineScope {
                // Each timeframe in seconds becomes a map key, and its window starts that many
                // milliseconds before now; for example, 3600 at now 10,000,000 starts at
                // 6,400,000. coroutineScope returns only after its children finish, so timeframes
                // are handled one after another.
                reportWindowJob(
                    windowJobs,
                    it.toLong(),
                    now - (it * 1000),
                    sessionInfo.currentSessionInfo().startDate,
                )
            }
        }
        return windowJobs
    }

    suspend fun collectReportDetails(): LinkedHashMap<String, BehavioralStatsReport>? {
        val configStore = api as SegmentationConfigStore
        val segmentationConfig = configStore.loadConfig()
        // A missing or non-positive last-session count gives null rather than an empty map.
        val reportLastSessions = segmentationConfig.reportLastSessions ?: return null
        if (reportLastSessions <= 0) return null

        val currentSessionId = sessionInfo.currentSession.id
        // The recent ids are requested with the current session id and the count, and a null
        // answer also ends in null.
        val lastSessionIds = (dao as RoomSessionStatsRepository).getLastSessionIds(currentSessionId, reportLastSessions) ?: return null

        val reports = LinkedHashMap<String, BehavioralStatsReport>()
        // The generator fills this local map, and coroutineScope holds the return until the
        // generator's work completes.
        coroutineScope {
            ReportGenerationLambda(lastSessionIds, this@ConfigRepository2, reports).generate(this)
        }
        return reports
    }
}
