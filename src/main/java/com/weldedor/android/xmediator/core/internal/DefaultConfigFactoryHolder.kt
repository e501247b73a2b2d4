/*
 * Keeps one hooks object per ad format in a concurrent map and, once initialized with the
 * repository config, turns their counters into a metrics snapshot. initialize stores the config,
 * restarts the uptime clock and makes sure every configured format has hooks. currentSnapshot then
 * builds one format snapshot per configured format. Counting code and the snapshot share the same
 * hooks through policyFor.
 */
package com.weldedor.android.xmediator.core.internal

import java.util.concurrent.ConcurrentHashMap

/**
 * The ad repository's metrics service: the hooks of each format (its AdPromiseListener), set up for
 * the formats of the init config, whose counts make the snapshot of every format.
 */
internal class DefaultConfigFactoryHolder(private val clock: Clock = UptimeClock()) : ConfigFactoryHolder, ConfigFactory {
    private val policies = ConcurrentHashMap<String, AdPromiseListener>()

    @Volatile
    private var config: AdRepositoryConfig? = null
    /**
     * Set at construction and reset by initialize, so uptime counts from the latest initialize.
     */
    private var startedAt = clock.now()

    /**
     * Keyed by the format's toString. ConcurrentMap.getOrPut never replaces a stored value, so
     * concurrent first calls share one hooks object even if the lambda runs twice.
     */
    fun policyFor(adFormat: AdFormat2): AdPromiseListener = policies.getOrPut(adFormat.toString()) { AdPromiseListener(adFormat) }

    override fun initialize(config: AdRepositoryConfig) {
        this.config = config
        startedAt = clock.now()
        config.adTypeConfigs.forEach { policyFor(it.adType) }
    }

    /** Each configured format's counts since init; null before init. */
    override fun currentSnapshot(): AdRepoMetricsSnapshot? {
        val config = config ?: return null
        // For example, an initialize at 10,000 ms and a snapshot at 25,000 ms give 15,000, which
        // is passed as both uptime arguments.
        val uptime = clock.now() - startedAt
        // Only configured formats appear, and hooks that policyFor created for other formats go
        // unreported. A repeated adType keeps the last entry.
        return AdRepoMetricsSnapshot(uptime, uptime, config.adTypeConfigs.associate { it.adType to formatSnapshot(it, policyFor(it.adType)) })
    }

    private fun formatSnapshot(type: AdTypeConfiguration, hooks: AdPromiseListener): AdRepoFormatMetricsSnapshot {
        // A counter never recorded for a key reads as 0, so new formats report zeros rather than
        // nulls.
        fun count(event: CacheEvent) = hooks.events[event]?.get() ?: 0L
        fun outcomes(placementId: String, status: FillStatus) = hooks.placementOutcomes[placementId to status]?.get() ?: 0L
        val retry = type.capping
        val placements = { ids: List<String> -> ids.mapTo(ArrayList()) { type.flags(it) } }
        // These are the eCPMs of the cached entries at this moment. With an empty cache, the
        // average, max and min are all null.
        val ecpms = hooks.cached.map { it.instance.ecpm.toDouble() }
        // Placement metrics list the eager ids, then the lazy ids, so an id in both lists gets two
        // identical entries.
        return AdRepoFormatMetricsSnapshot(
            cacheCount = hooks.cached.size,
            configuration = ConfigurationMetrics(
                type.bidding.min, type.bidding.max, type.timing.parallelism, type.greedy,
                RetryConfig(retry.initialDelayMillis.toInt(), retry.base.toFloat(), retry.limit),
                placements(type.eagerPlacements), placements(type.lazyPlacements), iafRules(type.adType),
            ),
            cache = CacheMetrics(hooks.cached.map {
                InstanceMetrics(it.instance.information.instanceId, it.instance.getMappedSubNetwork(), it.instance.ecpm.toDouble(), it.instance.information.priority, it.placement.placementId)
            }),
            starvation = StarvationMetrics(null, hooks.requests.get(), hooks.noFills.get(), hooks.failures.get(), hooks.emptyPops.get(), 0L, null, 0L, 0L),
            flow = CacheFlowMetrics(
                hooks.added.get(), count(CacheEvent.POPPED), count(CacheEvent.EXPIRED), count(CacheEvent.SIZE_LIMIT_EVICTION),
                ecpms.takeIf { it.isNotEmpty() }?.average(), ecpms.maxOrNull(), ecpms.minOrNull(), null,
            ),
            waterfall = WaterfallMetrics(
                hooks.requests.get(), hooks.fills.get(), hooks.noFills.get(), hooks.failures.get(),
                (type.eagerPlacements + type.lazyPlacements).mapTo(ArrayList()) { id ->
                    PlacementMetrics(
                        id, hooks.placementAttempts[id]?.get() ?: 0L, outcomes(id, FillStatus.FILLED),
                        outcomes(id, FillStatus.NO_FILL), outcomes(id, FillStatus.FAILURE), null, null, null, null, null,
                    )
                },
            ),
            retry = RetryMetrics(hooks.retryActivations.get(), 0L, 0L, hooks.retryDelayMaxMillis, hooks.retryResets.get()),
            loadDemand = LoadDemandMetrics(hooks.fallbacks.get(), 0L, 0L, null, null),
            showDemand = ShowDemandMetrics(count(CacheEvent.POPPED), hooks.emptyPops.get()),
            iaf = null,
        )
    }

    /** The format's IAF rules of the init's ad repository settings; null when it has none. */
    private fun iafRules(adFormat: AdFormat2) = ManifestRepository().filterByType(adFormat)?.takeIf { it.isNotEmpty() }?.let { rules ->
        IAFConfigurationMetrics(rules.mapTo(ArrayList()) { IAFRuleConfigurationMetrics(it.sequence, it.minValueRatio, it.requireTargetValue) })
    }
}
