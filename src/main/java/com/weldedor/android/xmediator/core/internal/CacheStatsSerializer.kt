package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.Native
import com.google.gson.Gson
import kotlin.math.roundToInt

/**
 * Turns a cache metrics snapshot into a flat JSON object whose keys are prefixed by section.
 */
internal object CacheStatsSerializer : AdapterEventSink {
    private val gson = Gson()

    override fun toJson(
        adType: AdFormat,
        snapshot: AdRepoFormatMetricsSnapshot,
        activeUptimeMs: Long,
        totalUptimeMs: Long,
        sdkTime: SdkTimeInfo,
        snapshotSequence: Long,
    ): String {
        val adCacheType = adType.toAdCacheType()
        val root = buildSnapshotMap(adCacheType, activeUptimeMs, totalUptimeMs, sdkTime, snapshotSequence)
        // Keys are added in a fixed order and Gson writes them in that order, since mutableMapOf
        // keeps insertion order.
        root["cache_count"] = snapshot.cacheCount
        val config = snapshot.configuration
        root["config_min"] = config.minCacheSize
        root["config_max"] = config.maxCacheSize
        root["config_parallelism"] = config.parallelism
        root["config_greedy"] = config.greedy
        root["config_retry_initial_delay_ms"] = config.retry.initialDelayMs
        root["config_retry_base"] = config.retry.base
        root["config_retry_limit"] = config.retry.limit
        // A null iaf config reports false with an empty rule list rather than leaving the keys
        // out.
        root["config_iaf_enabled"] = (config.iaf != null)
        root["config_iaf_rules"] = config.iaf?.rules?.map { rule ->
            mapOf(
                "sequence" to rule.sequence.joinToString(","),
                "min_value_ratio" to rule.minValueRatio,
                "require_target_value" to rule.requireTargetValue,
            )
        } ?: emptyList<Any>()
        val starvation = snapshot.starvation
        root["starvation_time_to_first_ad_ms"] = starvation.timeToFirstAdMs
        root["starvation_initial_attempts"] = starvation.initialAttempts
        root["starvation_initial_no_fills"] = starvation.initialNoFills
        root["starvation_initial_failures"] = starvation.initialFailures
        root["starvation_empty_episodes"] = starvation.emptyEpisodes
        root["starvation_empty_time_total_ms"] = starvation.emptyTimeTotalMs
        root["starvation_empty_time_max_ms"] = starvation.emptyTimeMaxMs
        root["starvation_empty_time_backoff_ms"] = starvation.emptyTimeBackoffMs
        root["starvation_empty_time_idle_ms"] = starvation.emptyTimeIdleMs
        val flow = snapshot.flow
        root["flow_ads_added"] = flow.adsAdded
        root["flow_ads_used"] = flow.adsUsed
        root["flow_ads_expired"] = flow.adsExpired
        root["flow_ads_dropped"] = flow.adsDropped
        // Absent eCPM values stay null here and are dropped by removeNullValues before
        // serialising.
        root["flow_ecpm_avg"] = flow.ecpmAvg?.round2()
        root["flow_ecpm_max"] = flow.ecpmMax?.round2()
        root["flow_ecpm_min"] = flow.ecpmMin?.round2()
        root["flow_ecpm_lost_avg"] = flow.ecpmLostAvg?.round2()
        root["waterfall_attempts"] = snapshot.waterfall.attempts
        root["waterfall_fills"] = snapshot.waterfall.fills
        root["waterfall_no_fills"] = snapshot.waterfall.noFills
        root["waterfall_failures"] = snapshot.waterfall.failures
        val retry = snapshot.retry
        root["retry_activations"] = retry.activations
        root["retry_wait_total_ms"] = retry.waitTotalMs
        root["retry_wait_while_empty_ms"] = retry.waitWhileEmptyMs
        root["retry_delay_max_ms"] = retry.delayMaxMs
        root["retry_resets"] = retry.resets
        val demand = snapshot.loadDemand
        root["load_demand_requests"] = demand.requests
        root["load_demand_deferred_requests"] = demand.deferredRequests
        root["load_demand_pending_requests"] = demand.pendingRequests
        root["load_demand_resolution_wait_avg_ms"] = demand.resolutionWaitAvgMs
        root["load_demand_resolution_wait_max_ms"] = demand.resolutionWaitMaxMs
        val showDemand = snapshot.showDemand
        root["show_demand_consume_attempts"] = showDemand.consumeAttempts
        root["show_demand_empty_attempts"] = showDemand.emptyAttempts
        // The iaf_* keys appear only when the snapshot has iaf metrics.
        snapshot.iaf?.let { iaf ->
            root["iaf_loads"] = iaf.loads
            root["iaf_shows"] = iaf.shows
            root["iaf_shows_with_target"] = iaf.showsWithTarget
            root["iaf_shows_without_target"] = iaf.showsWithoutTarget
        }
        // Regular placements come first, then lazy ones; a placement id listed in both yields two
        // entries.
        root["placements"] =
            buildPlacementEntries(config).map { entry ->
                buildPlacementStats(snapshot.waterfall, entry.config.id, entry.config, entry.lazy)
            }
        root["instances"] =
            snapshot.cache.instances.map { instance ->
                mapOf(
                    "id" to instance.id,
                    "partner" to instance.partner,
                    "ecpm" to instance.ecpm.round2(),
                    "priority" to instance.priority,
                    "placement" to instance.placement,
                )
            }
        // Null values are removed so Gson output omits those keys instead of writing nulls.
        root.removeNullValues()
        return gson.toJson(root)
    }

    private fun buildSnapshotMap(
        adCacheType: LogDescriptor,
        activeUptimeMs: Long,
        totalUptimeMs: Long,
        sdkTime: SdkTimeInfo,
        snapshotSequence: Long,
    ): MutableMap<String, Any?> =
        mutableMapOf(
            "v" to 1,
            "snapshot_sequence" to snapshotSequence,
            "ad_cache_type" to adCacheType.key,
            "active_uptime_ms" to activeUptimeMs,
            "total_uptime_ms" to totalUptimeMs,
            "sdk_active_uptime_ms" to sdkTime.activeUptimeMillis,
            "sdk_total_uptime_ms" to sdkTime.totalUptimeMillis,
        )

    private fun buildPlacementEntries(config: ConfigurationMetrics): List<PlacementEntry> =
        config.placements.map { PlacementEntry(it, false) } +
            config.lazyPlacements.map { PlacementEntry(it, true) }

    private fun buildPlacementStats(
        waterfallMetrics: WaterfallState,
        placementId: String,
        config: PlacementConfigurationMetrics,
        lazy: Boolean,
    ): MutableMap<String, Any?> {
        // A configured placement with no recorded waterfall stats reports zero counts and no
        // latency or eCPM values.
        val stats: PlacementStats =
            waterfallMetrics.placements.find { it.placementId == placementId }
                ?: PlacementStats(
                    placementId,
                    0L,
                    0L,
                    0L,
                    0L,
                    null,
                    null,
                    null,
                    null,
                    null,
                )
        val placementStats: MutableMap<String, Any?> =
            mutableMapOf(
                "id" to placementId,
                "lazy" to lazy,
                "single_load" to config.singleLoad,
                "fill_on_close" to config.fillOnClose,
                "attempts" to stats.attempts,
                "fills" to stats.fills,
                "no_fills" to stats.noFills,
                "failures" to stats.failures,
                "load_latency_avg_ms" to stats.loadLatencyAvgMs,
                "load_latency_max_ms" to stats.loadLatencyMaxMs,
                "ecpm_avg" to stats.ecpmAvg?.round2(),
                "ecpm_min" to stats.ecpmMin?.round2(),
                "ecpm_max" to stats.ecpmMax?.round2(),
            )
        placementStats.removeNullValues()
        return placementStats
    }

    private fun MutableMap<String, Any?>.removeNullValues() {
        entries.removeAll { it.value == null }
    }

    /**
     * Rounds half up to two decimals, for example 1.235 becomes 1.24; values beyond Int range
     * after scaling clamp in roundToInt.
     */
    private fun Double.round2(): Double = (this * 100).roundToInt() / 100.0

    /**
     * The when blocks are exhaustive over the sealed sizes, so a new size fails to compile until
     * it is mapped.
     */
    private fun AdFormat.toAdCacheType(): LogDescriptor =
        when (this) {
            is AdFormat.Banner ->
                when (size) {
                    BannerConfig -> AdCacheTypes.banPhone
                    AdapterEventHistory -> AdCacheTypes.banTablet
                    MrecSize -> AdCacheTypes.banMrec
                    is AdaptiveSize -> AdCacheTypes.banAdaptive
                }
            is AdFormat.FullScreen ->
                when (size) {
                    InterstitialConfig -> AdCacheTypes.interstitial
                    RewardedConfig -> AdCacheTypes.rewarded
                    AppOpenConfig -> AdCacheTypes.appOpen
                }
            is AdFormat.Native ->
                when (size) {
                    Native.Size.COMPACT -> AdCacheTypes.nativeCompact
                    Native.Size.STANDARD -> AdCacheTypes.nativeStandard
                }
        }
}
