package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.coroutineScope

/**
 * Generates the time-windowed and session reports.
 */
internal class ConfigRepository2(private val config: AppContextProvider,
                                 private val repository: NetworkLoader,
                                 private val api: ConfigReader,
                                 private val logger: DispatcherProvider,
                                 private val clock: Clock,
                                 private val sessionInfo: AppConfig2,
                                 private val dao: EventMarker) : MetricsProvider {

    /** Generated reports, or null until they are generated. */
    override var state: BidResponse? = null
        private set

    override suspend fun fetchState() {
        XMediatorLogger.info(Category.reports) { "Generating reports..." }

        // Reports are generated only once per instance; later calls return without rebuilding
        // them.
        if (state != null) {
            // Avoid regenerating the same reports multiple times.
            XMediatorLogger.debug(Category.reports) { "Reports already generated" }
            return
        }
        val windowJobs = collectWindowReports()
        val session: LinkedHashMap<String, Any?>? = collectReportDetails()
        state  = BidResponse(
            metricsByWindowSeconds = windowJobs,
            sessionMetrics = session,
        )

        XMediatorLogger.debug(Category.reports) { "Generated reports: $state" }
    }

    suspend fun collectWindowReports(): Map<Long, Any?> {
        val now = clock.now()
        val configStore = api as SegmentationConfigStore
        val segmentationConfig = configStore.loadConfig()
        val windowJobs = LinkedHashMap<Long, Any?>()
        // Each timeframe runs in its own coroutineScope, so windows are collected one after
        // another and a window finishes before the next starts.
        segmentationConfig.reportTimeframesSeconds.forEach {
            coroutineScope {
                // The window start is now minus the timeframe in milliseconds, for example 60 s
                // gives now - 60000.
                ReportWindowJob(
                    this@ConfigRepository2,
                    windowJobs,
                    it,
                    now - (it * 1000),
                    sessionInfo.currentSessionInfo().startedAt,
                ).invoke(this)
            }
        }
        return windowJobs
    }

    suspend fun collectReportDetails(): LinkedHashMap<String, Any?>? {
        val configStore = api as SegmentationConfigStore
        val segmentationConfig = configStore.loadConfig()
        // Session reports are skipped, returning null, when the count is unset or not positive, or
        // when no past session IDs are found.
        val reportLastSessions = segmentationConfig.reportLastSessions ?: return null
        if (reportLastSessions <= 0) return null

        val currentSessionId = sessionInfo.currentSession.id
        val lastSessionIds = (dao as RoomSessionStatsRepository).getLastSessionIds(currentSessionId, reportLastSessions) ?: return null

        val reports = LinkedHashMap<String, Any?>()
        // coroutineScope waits for all generation work to finish before the filled map is
        // returned.
        coroutineScope {
            ReportGenerationLambda(lastSessionIds, this@ConfigRepository2, reports).invoke(this)
        }
        return reports
    }
}
