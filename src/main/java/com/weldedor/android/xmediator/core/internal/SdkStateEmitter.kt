/*
 * Reports ad repository metrics periodically while started. start launches a coroutine in the
 * injected scope that runs PeriodicEmitter.emitPeriodically with the chosen interval and this
 * emitter, and stop cancels it. emitterJob and maxEmissions change only under this instance's
 * lock. Each emitSnapshot call takes the next sequence number from emissionCount under the same
 * lock and reads uptime and the snapshot once. It then writes log lines, appends an SdkState
 * event, or both, all carrying that one sequence number.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.internal.CacheStatsSerializer.removeNullValues
import com.weldedor.android.xmediator.core.internal.CacheStatsSerializer.round2
import com.weldedor.android.xmediator.core.internal.CacheStatsSerializer.toAdCacheType
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Default [SdkStateEmitterContract] implementation. Periodically takes an ad repository metrics
 * snapshot and hands it to two outputs through a single [emitSnapshot] entry point:
 *  - **SdkState event** — appended to the event batch, gated by the sdk-state event toggle.
 *  - **Log lines** — an INFO line per category plus DEBUG lines per placement and instance,
 *    gated by the ad repo metrics log toggle.
 *
 * [start] is synchronized and returns early when an emitter is already running. The emitter
 * is not started when both outputs are disabled.
 *
 * When the non-fullscreen metrics toggle is off, the snapshot keeps only fullscreen categories;
 * if nothing remains, the snapshot is replaced by `null`.
 */
internal class SdkStateEmitter(
    private val timeSnapshotProvider: ConfigFactory,
    private val timeTracker: TimeSource,
    private val eventProcessor: SessionCreator,
    private val eventBatcherContract: EventBatcher2,
    private val scope: CoroutineScope,
) : SdkStateEmitterContract {
    private val serializer = CacheStatsSerializer
    /**
     * Shared sink that receives every AdRepoMetricsLogLine built in emitSnapshot.
     */
    private val log = LogSink2.INSTANCE

    /**
     * Each accessor reads XMediatorToggles when it is called, so a toggle change takes effect at
     * the next start or emitSnapshot call instead of being fixed at construction.
     */
    private companion object {
        private fun emitterEnabled(): Boolean = XMediatorToggles.sdkStateEmitterEnabled

        private fun sdkStateEventEnabled(): Boolean = XMediatorToggles.sdkStateEventEnabled

        private fun adRepoMetricsLogEnabled(): Boolean = XMediatorToggles.adRepoMetricsLogEnabled

        private fun adRepoMetricsNonFullscreen(): Boolean = XMediatorToggles.adRepoMetricsNonFullscreen

        private fun emitterNotStartedMessage(): String = "Emitter not started: both sinks are disabled via toggles"

        /**
         * Reads maxEmissions after start has assigned it, so a null config value prints unlimited.
         */
        private fun startMessage(
            interval: Duration,
            emitter: SdkStateEmitter,
        ): String = "Starting SDK state emitter with interval=${interval}, maxEmissions=${emitter.maxEmissions ?: "unlimited"}"
    }

    private val defaultInterval: Duration = 30.seconds
    /**
     * Set from the config by start and cleared by stop; within this class it is otherwise read
     * only for the start log line.
     */
    var maxEmissions: Int? = null
    /**
     * Sequence counter guarded by this instance's lock; stop never resets it, so the first
     * emission gets 1 and numbers keep rising across stop and start.
     */
    private var emissionCount: Long = 0L
    /**
     * Null before the first start and after stop; a completed job is no longer active.
     */
    private var emitterJob: Job? = null

    /**
     * Checks run in order: the global emitter toggle (returns silently), an already active job,
     * then both outputs disabled (logs a warning). A rejected start leaves the interval and
     * maxEmissions untouched.
     */
    override fun start(config: SdkStateEmitterConfig) {
        synchronized(this) {
            if (!emitterEnabled()) return
            if (emitterJob?.isActive == true) return
            if (!adRepoMetricsLogEnabled() && !sdkStateEventEnabled()) {
                XMediatorLogger.warning(Category.stateCategory, ::emitterNotStartedMessage)
                return
            }
            val interval: Duration = config.interval ?: defaultInterval
            this.maxEmissions = config.maxEmissions
            XMediatorLogger.info(Category.stateCategory) {
                startMessage(interval, this)
            }

            // launch returns without waiting, so the lock is not held while emissions run; the
            // stored job serves stop and the active check.
            emitterJob =
                scope.launch {
                    with(PeriodicEmitter(interval, this@SdkStateEmitter)) { emitPeriodically() }
                }
        }
    }

    /**
     * Cancellation is cooperative, so an emission already in progress may still finish; clearing
     * the job lets a later start launch again, and emissionCount is kept.
     */
    override fun stop() {
        synchronized(this) {
            emitterJob?.cancel()
            emitterJob = null
            this.maxEmissions = null
        }
    }

    /**
     * Returns this emission's sequence number, or null when both outputs are off, in which case
     * the counter is not advanced. Both toggles are read once, so one call acts on a consistent
     * pair.
     */
    suspend fun emitSnapshot(): Long? {
        val logEnabled: Boolean = adRepoMetricsLogEnabled()
        val sdkStateEnabled: Boolean = sdkStateEventEnabled()
        if (!logEnabled && !sdkStateEnabled) return null
        val currentCount: Long
        // Incrementing and copying under the lock gives concurrent calls distinct numbers, e.g.
        // two racing calls receive 1 and 2.
        synchronized(this) {
            this.emissionCount += 1
            currentCount = this.emissionCount
        }
        // Read once and reused as sdkTime in every log line and as the event's uptime fields, so
        // all outputs of one call agree.
        val uptime = timeTracker.currentUptime()
        var snapshot = timeSnapshotProvider.currentSnapshot()
        // With the non-fullscreen toggle off, only fullscreen categories are kept; for example two
        // fullscreen entries and one other category leave two entries.
        if (snapshot != null && !adRepoMetricsNonFullscreen()) {
            val filteredStats =
                snapshot.metrics.entries
                    .filter { it.key is AdFormat2.FullScreen }
                    .associate { it.key to it.value }
            // The rebuilt snapshot keeps the original uptimes and replaces only the metrics map.
            snapshot = AdRepoMetricsSnapshot(snapshot.activeUptimeMillis, snapshot.totalUptimeMillis, filteredStats)
            // An empty result nulls the snapshot, so no log lines are written and an enabled
            // SdkState event carries a null adRepository.
            if (filteredStats.isEmpty()) snapshot = null
        }
        // Each category yields one INFO line, then one DEBUG line per placement entry and one per
        // cached instance; e.g. 2 placement entries and 3 instances give 6 lines.
        if (logEnabled && snapshot != null) {
            for ((category, stats) in snapshot.metrics) {
                val adCacheType = category.toAdCacheType()
                val logs: List<AdRepoMetricsLogLine> =
                    buildList {
                        add(
                            AdRepoMetricsLogLine(
                                category = adCacheType.category,
                                level = LogLevel.INFO,
                                message =
                                    serializer.toJson(
                                        adType = category,
                                        snapshot = stats,
                                        activeUptimeMs = snapshot.activeUptimeMillis,
                                        totalUptimeMs = snapshot.totalUptimeMillis,
                                        sdkTime = uptime,
                                        snapshotSequence = currentCount,
                                    ),
                            ),
                        )

                        // Each placement line starts from a map built from the same arguments as
                        // every line, adds entity=placement and that placement's stats, then drops
                        // null values.
                        addAll(
                            CacheStatsSerializer.buildPlacementEntries(stats.configuration).map { entry ->
                                AdRepoMetricsLogLine(
                                    category = adCacheType.category,
                                    level = LogLevel.DEBUG,
                                    message =
                                        CacheStatsSerializer
                                            .gson
                                            .toJson(
                                                CacheStatsSerializer
                                                    .buildSnapshotMap(adCacheType, snapshot.activeUptimeMillis, snapshot.totalUptimeMillis, uptime, currentCount)
                                                    .apply {
                                                        put("entity", "placement")
                                                        putAll(
                                                            CacheStatsSerializer.buildPlacementStats(
                                                                waterfallMetrics = stats.waterfall,
                                                                placementId = entry.config.id,
                                                                config = entry.config,
                                                                lazy = entry.lazy,
                                                            )
                                                        )
                                                        // Runs last so nulls from both the base map and the
                                                        // merged stats are dropped before serialization.
                                                        removeNullValues()
                                                    },
                                            ),
                                )
                            },
                        )

                        // One line per cached instance; ecpm is rounded with round2 while the
                        // other fields are copied as they are.
                        stats.cache.instances.forEach { serializableEcpm ->
                            add(
                                AdRepoMetricsLogLine(
                                    category = adCacheType.category,
                                    level = LogLevel.DEBUG,
                                    message =
                                        CacheStatsSerializer
                                            .gson
                                            .toJson(
                                                CacheStatsSerializer
                                                    .buildSnapshotMap(adCacheType, snapshot.activeUptimeMillis, snapshot.totalUptimeMillis, uptime, currentCount)
                                                    .apply {
                                                        put("entity", "instance")
                                                        putAll(
                                                            mapOf(
                                                                "id" to serializableEcpm.id,
                                                                "partner" to serializableEcpm.partner,
                                                                "ecpm" to serializableEcpm.ecpm.round2(),
                                                                "priority" to serializableEcpm.priority,
                                                                "placement" to serializableEcpm.placement,
                                                            )
                                                        )
                                                        removeNullValues()
                                                    },
                                            ),
                                )
                            )
                        }
                    }
                logs.forEach { log.log(it) }
            }
        }
        // With the event toggle off the call ends here, after any logging, and still returns the
        // advanced count.
        if (!sdkStateEnabled) {
            return currentCount
        }
        // Uptime comes from timeTracker rather than from the snapshot; adRepository is null when
        // no snapshot was available or filtering left nothing.
        val sdkState =
            SdkState(
                sequence = currentCount,
                activeUptimeMillis = uptime.activeUptimeMillis,
                totalUptimeMillis = uptime.totalUptimeMillis,
                adRepository = snapshot,
            )
        val event =
            eventProcessor.createSession(null, EventType.SdkState, sdkState)

        // The returned count matches the sequence carried by both this event and this call's log
        // lines.
        eventBatcherContract.append(event)
        return currentCount
    }
}
