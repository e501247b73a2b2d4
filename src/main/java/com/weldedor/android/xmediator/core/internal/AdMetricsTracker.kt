/*
 * Accumulates ad-serving metrics for one ad format under a single lock and exposes them through
 * snapshot. Every overridden method takes the lock and reads the clock. Most of them call
 * updateIdle first, so the time since the previous event is credited to the state that held during
 * it, before that state changes. Fills raise activeShows and recordShow lowers it; when it returns
 * to zero after the first load an idle period opens, and the next fill closes it. Requests and
 * outcomes are paired per adapter name in FIFO order to derive latency, and snapshot adds
 * still-open intervals to the stored totals without changing them.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.math.roundToLong

/**
 * Collects all ad-serving signals for one ad format.
 * Thread-safe via internal lock.
 */
internal class AdMetricsTracker(
    private val adFormat: AdFormat2,
    private val config: AdTypeConfiguration,
    private val adapterConfigs: List<ManifestEntry>?,
    val clock: Clock,
) : EventLogger {
    /**
     * Monitor for every synchronized method here; updateIdle and the public counters do not take
     * it themselves, so code that touches them must hold it.
     */
    val lock = Any()
    /**
     * Creation time; snapshot reports timeToFirstLoadMs as firstLoadTime minus this, floored at
     * zero.
     */
    private val startTime = clock.now()

    // Pool
    private val pendingFills = mutableListOf<InstanceMetrics>()

    // Starvation
    private var firstLoadTime: Long? = null
    /**
     * These three counters grow only while firstLoadTime is still null, that is, before the first
     * recordFill.
     */
    private var requestsBeforeFirstLoad = 0L
    private var fillsBeforeFirstLoad = 0L
    private var errorsBeforeFirstLoad = 0L
    /**
     * Counts drops of activeShows from positive to zero after the first load; snapshot reports
     * maxIdleMs only once this is above zero.
     */
    private var cycleCount = 0L
    private var totalIdleMs = 0L
    private var maxIdleMs = 0L
    /**
     * idleBeforeShowMs grows while an idle period is open and an ad is showing; idleNoLoadMs grows
     * while idle with nothing cached, nothing in flight and nothing showing.
     */
    private var idleBeforeShowMs = 0L
    private var idleNoLoadMs = 0L
    /**
     * End of the last interval credited by updateIdle; it starts at creation, so the first delta
     * is measured from there.
     */
    private var lastUpdateTime = startTime

    // Cache flow
    private var loadCount = 0L
    private var skipCount = 0L
    private var partialCount = 0L
    private var completedCount = 0L

    // Loading
    private var requestCount = 0L
    private var noFillCount = 0L
    private var fillCount = 0L
    private var errorCount = 0L

    // Adapter stats
    private val statsByAdapter = mutableMapOf<String, StatsAccumulator>()

    // Retry
    private var showRequestCount = 0L
    /**
     * Largest duration among show starts that opened a new busy window; null until the first one.
     */
    private var maxWaitDuration: Long? = null

    /**
     * Net count of fills not yet consumed: recordFill adds one, and recordShow removes one without
     * going below zero.
     */
    private var activeShows = 0
    /**
     * Start of the open idle period, or null when none is open; set when activeShows drops to zero
     * and cleared by the next fill.
     */
    private var lastIdleStart: Long? = null
    /**
     * Time the current show's busy window ends; onAdClosed clears it.
     */
    private var busyUntil: Long? = null
    /**
     * Requests awaiting recordOutcome; floored at zero so an unmatched outcome cannot drive it
     * negative.
     */
    private var inFlightRequests = 0
    private var showing = false
    private var activeTimeMs = 0L
    private var activeTimeNoLoadingMs = 0L

    // Demand
    private var visibleCount = 0L
    private var requests = 0L
    var expiredCount = 0L
    val activePlacements = mutableSetOf<Any>()
    var totalFillDelay = 0L
    var fillDelayCount = 0L
    var lastFillDelay: Long? = null

    private var dismissCount = 0L
    private var hideCount = 0L

    /**
     * Per-adapter queue of request start times; recordOutcome takes the oldest, so concurrent
     * requests to one adapter pair with outcomes in FIFO order.
     */
    private val openRequests = mutableMapOf<String, ArrayDeque<Long>>()

    var callbackCount = 0L
    private var resultCount = 0L
    private var positiveResultCount = 0L
    private var negativeResultCount = 0L

    /** Start timing a fill request. */
    override fun createFillTimer(): ResultListener = synchronized(lock) {
        // Counts one load demand and returns a UsageSession built from this tracker and the
        // current time.
        requests++
        UsageSession(this, clock.now())
    }

    /**
     * Record a visible event.
     */
    override fun recordVisible(): Unit = synchronized(lock) {
        visibleCount++
    }

    /** Record a hide event. */
    override fun recordHide(): Unit = synchronized(lock) {
        hideCount++
    }

    /** Record that a cached ad was used, with the resulting [event]. */
    override fun recordShow(show: PlacementInstancePair, event: CacheEvent): Unit =
        synchronized(lock) {
            val now = clock.now()
            updateIdle(now)
            // Captured before the decrement: an idle period starts and a cycle is counted only on
            // the step from one remaining fill to zero, and only once something has loaded.
            val wasShowing = activeShows > 0
            activeShows = (activeShows - 1).coerceAtLeast(0)
            if (wasShowing && activeShows == 0 && firstLoadTime != null) {
                lastIdleStart = now
                cycleCount++
            }
            val value = show.instance.ecpm
            // Remove from pending fills
            removeFill(show)
            // CONSUME counts only a skip; IMPRESSION and COMPLETE also add the instance ecpm to
            // the sum that snapshot averages as avgShow.
            when (event) {
                CacheEvent.CONSUME -> skipCount++
                CacheEvent.IMPRESSION -> {
                    partialCount++
                    totalShowTime += value
                    showCount++
                }
                CacheEvent.COMPLETE -> {
                    completedCount++
                    totalShowTime += value
                    showCount++
                }
            }
        }

    // Cache flow value averaging
    private var totalShowTime = 0.0
    private var showCount = 0L
    private var maxLoadTime: Double? = null
    private var minLoadTime: Double? = null
    private var totalLoadTime = 0.0

    /**
     * Record a result, counted as positive or negative.
     */
    override fun recordResult(positive: Boolean): Unit = synchronized(lock) {
        resultCount++
        if (positive) positiveResultCount++ else negativeResultCount++
    }

    /**
     * Record a load request to a sub-network. Must be matched with [recordOutcome]
     * for the same name to compute latency.
     */
    override fun recordRequest(adapterName: String): Unit = synchronized(lock) {
        val now = clock.now()
        // Credit the elapsed time before inFlightRequests rises; if the increment came first, the
        // gap since the last event would no longer count toward idleNoLoadMs.
        updateIdle(now)
        inFlightRequests++
        openRequests.getOrPut(adapterName) { ArrayDeque() }.addLast(now)
        requestCount++
        if (firstLoadTime == null) requestsBeforeFirstLoad++
        val stats = getAdapterStats(adapterName)
        // Each request raises the adapter's impressions counter.
        stats.impressions++
    }

    /**
     * Record that a show started and stays busy for [duration].
     */
    override fun recordShowStart(duration: Long) = synchronized(lock) {
        val now = clock.now()
        updateIdle(now)
        val safeDuration = duration.coerceAtLeast(0L)
        // Count a new show request only once the previous busy window has passed
        val currentBusyUntil = busyUntil
        // Example: with busyUntil 5000, a start at 4000 with duration 2000 is not counted but
        // extends busyUntil to 6000; a start at 6500 is counted.
        if (currentBusyUntil == null || now >= currentBusyUntil) {
            showRequestCount++
            maxWaitDuration = maxOf(maxWaitDuration ?: safeDuration, safeDuration)
        }
        busyUntil = now + safeDuration
        // showing stays true until onAdClosed or onAdHidden, and while it is true updateIdle
        // accrues active time.
        showing = true
    }

    /** Record that an ad was loaded into the cache. */
    override fun recordFill(fill: PlacementInstancePair) = synchronized(lock) {
        val now = clock.now()
        updateIdle(now)
        // The first fill fixes firstLoadTime; later calls leave it unchanged.
        if (firstLoadTime == null) firstLoadTime = now
        if (activeShows == 0) {
            // Closes any open idle period; for example lastIdleStart 2000 and now 3500 add 1500 to
            // totalIdleMs and raise maxIdleMs to at least 1500.
            lastIdleStart?.let {
                val gap = (now - it).coerceAtLeast(0)
                totalIdleMs += gap
                maxIdleMs = maxOf(maxIdleMs, gap)
                lastIdleStart = null
            }
        }
        activeShows++
        val fillPartnerId = fill.instance.information
        val value = fill.instance.ecpm
        loadCount++
        totalLoadTime += value
        // Running min and max start from the first value, since both are null before any fill.
        maxLoadTime = maxLoadTime?.let { maxOf(it, value) } ?: value
        minLoadTime = minLoadTime?.let { minOf(it, value) } ?: value
        // Record in diagnostic ledger
        pendingFills.add(InstanceMetrics(
            id = fillPartnerId.instanceId,
            partner = fill.instance.getMappedSubNetwork(),
            ecpm = value,
            priority = fill.instance.information.priority,
            placement = fill.placement.placementId,
        ))
        // Per-adapter value stats are keyed by getMappedSubNetwork(), not by an adapter name
        // argument as in recordRequest and recordOutcome.
        val stats = getAdapterStats(fill.instance.getMappedSubNetwork())
        stats.totalValue += value
        stats.valueSamples++
        stats.minValue = stats.minValue?.coerceAtMost(value) ?: value
        stats.maxValue = stats.maxValue?.coerceAtLeast(value) ?: value
    }

    /** Record the outcome of a request (no fill, fill or error). */
    override fun recordOutcome(adapterName: String, outcome: LogListener): Unit = synchronized(lock) {
        val now = clock.now()
        updateIdle(now)
        inFlightRequests = (inFlightRequests - 1).coerceAtLeast(0)
        // Example: requests to one adapter at 100 and 300, then an outcome at 450, pair with 100
        // and give 350; with no queued start, no latency is recorded but the outcome still counts.
        val startTime = openRequests[adapterName]?.let { q -> if (q.isEmpty()) null else q.removeFirst() }
        if (startTime != null) {
            val stats = getAdapterStats(adapterName)
            val duration = (now - startTime).coerceAtLeast(0)
            stats.totalLatency += duration
            stats.latencySamples++
            stats.lastTimestamp = stats.lastTimestamp?.let { maxOf(it, duration) } ?: duration
        }
        val stats = getAdapterStats(adapterName)
        // Each outcome raises one global counter and one adapter counter: MISS raises clicks, FILL
        // raises requests and ERROR raises fills.
        when (outcome) {
            LogListener.MISS -> {
                noFillCount++
                stats.clicks++
            }
            LogListener.FILL -> {
                fillCount++
                if (firstLoadTime == null) fillsBeforeFirstLoad++
                stats.requests++
            }
            LogListener.ERROR -> {
                errorCount++
                if (firstLoadTime == null) errorsBeforeFirstLoad++
                stats.fills++
            }
        }
    }

    /**
     * Record that a show was closed.
     */
    override fun onAdClosed(): Unit = synchronized(lock) {
        // Ends the busy window and counts a dismissal; onAdHidden only stops showing.
        updateIdle(clock.now())
        showing = false
        busyUntil = null
        dismissCount++
    }

    /**
     * Record that the ad is no longer displayed.
     */
    override fun onAdHidden() = synchronized(lock) {
        updateIdle(clock.now())
        showing = false
    }

    /**
     * Take a point-in-time reading of the current ad-serving KPIs for
     * this format. Returns a frozen copy — subsequent calls create a new
     * snapshot.
     */
    override fun snapshot(): AdRepoFormatMetricsSnapshot = synchronized(lock) {
        val now = clock.now()
        val cfg = config

        // Live values: include the current open interval without mutating state
        val liveIdle = lastIdleStart?.let { maxOf(0L, now - it) } ?: 0L
        val liveSessionMs = if (showing) maxOf(0L, now - lastUpdateTime) else 0L
        val liveNoLoadingMs = if (showing && activeShows == 0) liveSessionMs else 0L
        val liveIdleBeforeShow = if (lastIdleStart != null && showing) liveSessionMs else 0L
        val liveStarvation =
            if (firstLoadTime != null && lastIdleStart != null &&
                activeShows == 0 && inFlightRequests == 0 && !showing
            ) maxOf(0L, now - lastUpdateTime) else 0L

        // Lists are built with toList or map, so later events do not change the lists of a
        // returned snapshot.
        AdRepoFormatMetricsSnapshot(
            activeShows = activeShows,
            configuration = ConfigurationMetrics(
                minBid = cfg.bidding.min,
                maxBid = cfg.bidding.max,
                timeout = cfg.timing.timeout,
                greedy = cfg.greedy,
                capping = RetryConfig(cfg.capping.initialDelayMillis, cfg.capping.base, cfg.capping.limit),
                eagerPlacements = cfg.eagerPlacements.map { PlacementConfigurationMetrics(it.placementId, it.count, it.priority) },
                lazyPlacements = cfg.lazyPlacements.map { PlacementConfigurationMetrics(it.placementId, it.count, it.priority) },
                iafConfig = adapterConfigs?.let { cfgs ->
                    IAFConfigurationMetrics(
                        adapterConfigs = cfgs.map { c ->
                            IAFRuleConfigurationMetrics(
                                sequence = c.sequence,
                                minValueRatio = c.minValueRatio,
                                isRequired = c.requireTargetValue,
                            )
                        },
                    )
                },
            ),
            cache = CacheState(
                pendingFills = pendingFills.toList(),
            ),
            starvation = StarvationMetrics(
                timeToFirstLoadMs = firstLoadTime?.let { maxOf(0L, it - startTime) },
                requestsBeforeFirstLoad = requestsBeforeFirstLoad,
                fillsBeforeFirstLoad = fillsBeforeFirstLoad,
                errorsBeforeFirstLoad = errorsBeforeFirstLoad,
                cycleCount = cycleCount,
                totalIdleMs = totalIdleMs + liveIdle,
                maxIdleMs = if (cycleCount > 0) maxOf(maxIdleMs, liveIdle) else null,
                idleBeforeShowMs = idleBeforeShowMs + liveIdleBeforeShow,
                idleNoLoadMs = idleNoLoadMs + liveStarvation,
            ),
            cacheFlow = CacheFlowMetrics(
                countLoads = loadCount,
                countSkips = skipCount,
                countStarts = partialCount,
                countCompletes = completedCount,
                avgLoad = if (loadCount > 0) totalLoadTime / loadCount else null,
                maxLoad = maxLoadTime,
                minLoad = minLoadTime,
                avgShow = if (showCount > 0) totalShowTime / showCount else null,
            ),
            loadingWaterfall = WaterfallMetrics(
                countRequests = requestCount,
                countNoFills = noFillCount,
                countFills = fillCount,
                countErrors = errorCount,
                diagnostics = statsByAdapter.map { (id, stats) -> stats.toReport(id) },
            ),
            showingRetry = RetryState2(
                countDisplaysRequested = showRequestCount,
                totalOverlayMs = activeTimeMs + liveSessionMs,
                totalContentMs = activeTimeNoLoadingMs + liveNoLoadingMs,
                maxWaitMs = maxWaitDuration,
                dismissCount = dismissCount,
            ),
            loadDemand = LoadDemandMetrics(
                countRequests = requests,
                countExpired = expiredCount,
                concurrentLoads = activePlacements.size.toLong(),
                avgCacheTimeMs = if (fillDelayCount > 0) {
                    (totalFillDelay.toDouble() / fillDelayCount).roundToLong()
                } else {
                    // Null when no fill delay was recorded; otherwise the mean is rounded to the
                    // nearest ms, so 250 over 3 samples gives 83.
                    null
                },
                lastCacheTimeMs = lastFillDelay,
            ),
            showDemand = ShowDemandMetrics(
                countVisible = visibleCount,
                countCalls = hideCount,
            ),
            iafState = if (adapterConfigs != null) {
                // IAF state is reported only when adapterConfigs was supplied, matching iafConfig
                // above.
                IafState(
                    countRequests = callbackCount,
                    countResults = resultCount,
                    countPositives = positiveResultCount,
                    countNegatives = negativeResultCount,
                )
            } else {
                null
            },
        )
    }

    /**
     * Credits now minus lastUpdateTime, never negative, to each bucket whose condition held since
     * the last event, then advances lastUpdateTime. Example: lastUpdateTime 1000, now 1500,
     * showing with nothing cached adds 500 to both activeTimeMs and activeTimeNoLoadingMs.
     */
    fun updateIdle(now: Long) {
        val delta = maxOf(0L, now - lastUpdateTime)
        val idleStart = lastIdleStart
        if (idleStart != null && showing) idleBeforeShowMs += delta
        if (firstLoadTime != null && idleStart != null &&
            activeShows == 0 && inFlightRequests == 0 && !showing
            ) idleNoLoadMs += delta
        if (showing) {
            activeTimeMs += delta
            if (activeShows == 0) activeTimeNoLoadingMs += delta
        }
        lastUpdateTime = now
    }

    private fun getAdapterStats(adapterName: String): StatsAccumulator =
        statsByAdapter.getOrPut(adapterName) {
            StatsAccumulator()
        }

    /**
     * Removes the first pending fill matching instance id, placement, ecpm and partner; failing
     * that, the first matching only id and placement. Nothing is removed when neither search
     * matches.
     */
    private fun removeFill(fill: PlacementInstancePair) {
        val instance = fill.instance
        val fillPartnerId = instance.information
        val placementId = fill.placement.placementId
        val value = instance.ecpm
        val partner = instance.getMappedSubNetwork()
        val idx = pendingFills.indexOfFirst {
            it.id == fillPartnerId.instanceId && it.placement == placementId &&
                it.ecpm == value && it.partner == partner
        }
        val fallbackIdx =
            if (idx >= 0) idx
            else pendingFills.indexOfFirst {
                it.id == fillPartnerId.instanceId && it.placement == placementId
            }
        if (fallbackIdx >= 0) pendingFills.removeAt(fallbackIdx)
    }
}
