/*
 * Flattens one ad format's repository metrics snapshot into a single JSON object, mostly of
 * prefixed scalar keys, with nested lists for IAF rules, placements and cached instances. toJson
 * starts from the header map of buildSnapshotMap and adds each metrics group in turn. It builds
 * one entry per configured placement through buildPlacementEntries and buildPlacementStats. Null
 * values are stripped before Gson serializes the map, so absent metrics show up as missing keys.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.utils.logging.Category
import com.google.gson.Gson
import kotlin.math.roundToInt

internal object CacheStatsSerializer {
    /**
     * One Gson instance is shared by every call to toJson.
     */
    val gson = Gson()

    fun toJson(
        adType: AdFormat,
        snapshot: AdRepoFormatMetricsSnapshot,
        activeUptimeMs: Long,
        totalUptimeMs: Long,
        sdkTime: SdkTimeInfo,
        snapshotSequence: Long,
    ): String {
        val adCacheType = adType.toAdCacheType()
        // The header keys go in first, and every metrics key below is added to this same mutable
        // map.
        val root = buildSnapshotMap(adCacheType, activeUptimeMs, totalUptimeMs, sdkTime, snapshotSequence)
        root["cache_count"] = snapshot.cacheCount
        val config = snapshot.configuration
        root["config_min"] = config.minCacheSize
        root["config_max"] = config.maxCacheSize
        root["config_parallelism"] = config.parallelism
        root["config_greedy"] = config.greedy
        root["config_retry_initial_delay_ms"] = config.retry.initialDelay
        root["config_retry_base"] = config.retry.multiplier
        root["config_retry_limit"] = config.retry.maxDelay
        // This is true whenever an IAF configuration exists, even if it has no rules.
        root["config_iaf_enabled"] = (config.iaf != null)
        // Each rule's sequence becomes one comma-joined string, e.g. [1, 2, 3] gives "1,2,3". A
        // missing IAF config or rule list yields an empty list, so this key is never dropped as
        // null.
        root["config_iaf_rules"] = config.iaf?.rules?.map { rule ->
            mapOf(
                "sequence" to rule.sequence.joinToString(","),
                "min_value_ratio" to rule.minValueRatio,
                "require_target_value" to rule.requireTargetValue,
            )
        } ?: emptyList<Any>()
        val starvation = snapshot.starvation
        root["starvation_time_to_first_ad_ms"] = starvation.timeToFirstAdMillis
        root["starvation_initial_attempts"] = starvation.initialAttempts
        root["starvation_initial_no_fills"] = starvation.initialNoFills
        root["starvation_initial_failures"] = starvation.initialFailures
        root["starvation_empty_episodes"] = starvation.emptyEpisodes
        root["starvation_empty_time_total_ms"] = starvation.emptyTimeTotalMillis
        root["starvation_empty_time_max_ms"] = starvation.emptyTimeMaxMillis
        root["starvation_empty_time_backoff_ms"] = starvation.emptyTimeBackoffMillis
        root["starvation_empty_time_idle_ms"] = starvation.emptyTimeIdleMillis
        val flow = snapshot.flow
        root["flow_ads_added"] = flow.adsAdded
        root["flow_ads_used"] = flow.adsUsed
        root["flow_ads_expired"] = flow.adsExpired
        root["flow_ads_dropped"] = flow.adsDropped
        // The eCPM aggregates are nullable. A null here is removed at the end, so the key is
        // omitted rather than written.
        root["flow_ecpm_avg"] = flow.ecpmAddedAverage?.round2()
        root["flow_ecpm_max"] = flow.ecpmAddedMax?.round2()
        root["flow_ecpm_min"] = flow.ecpmAddedMin?.round2()
        root["flow_ecpm_lost_avg"] = flow.ecpmLostAverage?.round2()
        root["waterfall_attempts"] = snapshot.waterfall.attempts
        root["waterfall_fills"] = snapshot.waterfall.fills
        root["waterfall_no_fills"] = snapshot.waterfall.noFills
        root["waterfall_failures"] = snapshot.waterfall.failures
        val retry = snapshot.retry
        root["retry_activations"] = retry.activations
        root["retry_wait_total_ms"] = retry.waitTotalMillis
        root["retry_wait_while_empty_ms"] = retry.waitWhileEmptyMillis
        root["retry_delay_max_ms"] = retry.delayMaxMillis
        root["retry_resets"] = retry.resets
        val demand = snapshot.loadDemand
        root["load_demand_requests"] = demand.requests
        root["load_demand_deferred_requests"] = demand.deferredRequests
        root["load_demand_pending_requests"] = demand.pendingRequests
        root["load_demand_resolution_wait_avg_ms"] = demand.resolutionWaitAverageMillis
        root["load_demand_resolution_wait_max_ms"] = demand.resolutionWaitMaxMillis
        val showDemand = snapshot.showDemand
        root["show_demand_consume_attempts"] = showDemand.consumeAttempts
        root["show_demand_empty_attempts"] = showDemand.emptyAttempts
        // These IAF keys exist only when the snapshot carries IAF metrics.
        snapshot.iaf?.let { iaf ->
            root["iaf_loads"] = iaf.attempts
            root["iaf_shows"] = iaf.fills
            root["iaf_shows_with_target"] = iaf.noFills
            root["iaf_shows_without_target"] = iaf.failures
        }
        // Eager placements come first, then lazy ones, each paired with its waterfall stats looked
        // up by placement id.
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
        // Removal happens after every key is set, so any group that produced null is left out of
        // the JSON.
        root.removeNullValues()
        return gson.toJson(root)
    }

    /**
     * Header keys: a fixed "v" of 1, the snapshot sequence, the format's key, and the uptimes of
     * this cache and of the SDK.
     */
    fun buildSnapshotMap(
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

    /**
     * A placement id present in both lists yields two entries, one flagged lazy and one not.
     */
    fun buildPlacementEntries(config: ConfigurationMetrics): List<PlacementEntry> =
        config.placements.map { PlacementEntry(it, false) } +
            config.lazyPlacements.map { PlacementEntry(it, true) }

    fun buildPlacementStats(
        waterfallMetrics: WaterfallMetrics,
        placementId: String,
        config: PlacementConfigurationMetrics,
        lazy: Boolean,
    ): MutableMap<String, Any?> {
        // The first waterfall entry with a matching id wins. A placement with no entry gets zero
        // counts and null latency and eCPM, so after null removal it reports only its id, flags
        // and zeros.
        val stats: PlacementMetrics =
            waterfallMetrics.placements.find { it.id == placementId }
                ?: PlacementMetrics(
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
                "load_latency_avg_ms" to stats.loadLatencyAverageMillis,
                "load_latency_max_ms" to stats.loadLatencyMaxMillis,
                "ecpm_avg" to stats.ecpmAddedAverage?.round2(),
                "ecpm_min" to stats.ecpmAddedMin?.round2(),
                "ecpm_max" to stats.ecpmAddedMax?.round2(),
            )
        placementStats.removeNullValues()
        return placementStats
    }

    /**
     * Removal goes through the entries view, so this map is changed in place.
     */
    fun MutableMap<String, Any?>.removeNullValues() {
        entries.removeAll { it.value == null }
    }

    /**
     * Rounds half up to two decimals via Int: 3.14159 gives 314.159, then 314, then 3.14.
     * roundToInt throws on NaN and clamps values beyond the Int range.
     */
    fun Double.round2(): Double = (this * 100).roundToInt() / 100.0

    /** The log descriptor of this format's metrics: its name and its AD-REPO-METRICS category. */
    fun AdFormat.toAdCacheType(): LogDescriptor =
        LogDescriptor(toString(), Category("AD-REPO-METRICS-" + toString().uppercase().replace('_', '-')))
}

/** A configured placement of a format, eager or lazy, as the metrics list it. */
internal data class PlacementEntry(val config: PlacementConfigurationMetrics, val lazy: Boolean)
