/*
 * Counts events of one ad format's repository in atomic counters and concurrent maps, so hooks on
 * any thread can write while the metrics read, without locks. Per-key counters are created on
 * first use with getOrPut, which on a ConcurrentMap keeps the first counter put, so two first uses
 * of one key still add up. A key that never occurred has no entry rather than a zero. The cached
 * list mirrors the cache: recordAdded appends a pair, and recordEvent removes every entry with
 * that pair's instance. The retry fields follow the filler's backoff: onScheduleDelayRequested
 * sets the current and the largest wait, and clearAll drops only the current one.
 */
package com.weldedor.android.xmediator.core.internal

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/** How a load of the filler ended. */
internal enum class FillStatus { FILLED, NO_FILL, FAILURE }

/**
 * The hooks of one format's ad repository: its cache, filler and promises report here what happens
 * to the format's ads and loads, and the format's metrics read the counts.
 */
internal class AdPromiseListener(val adFormat: AdFormat2) {
    /**
     * Only onAdRequested counts requests, and nothing here ties a request to its reported outcome,
     * so requests need not equal the sum of the three outcome counters.
     */
    val requests = AtomicLong()
    val fills = AtomicLong()
    val noFills = AtomicLong()
    val failures = AtomicLong()
    val added = AtomicLong()
    val emptyPops = AtomicLong()
    val fallbacks = AtomicLong()
    val retryActivations = AtomicLong()
    val retryResets = AtomicLong()
    /**
     * Keyed by CacheEvent, and each recordEvent call also takes the pair's instance out of cached.
     */
    val events = ConcurrentHashMap<CacheEvent, AtomicLong>()

    /** Load attempts and outcomes of each placement. */
    val placementAttempts = ConcurrentHashMap<String, AtomicLong>()
    /**
     * Keyed by placement and status together; for example, placement p with one FILLED and two
     * NO_FILL reports has two entries, at 1 and 2.
     */
    val placementOutcomes = ConcurrentHashMap<Pair<String, FillStatus>, AtomicLong>()

    /** The ads in the cache now, from their add to their pop, expiry or eviction. */
    val cached = java.util.concurrent.CopyOnWriteArrayList<PlacementInstancePair>()

    /** The retry wait the filler is in, from onScheduleDelayRequested until the next refill. */
    @Volatile
    var pendingRetryDelayMillis: Long? = null
    /**
     * The largest wait since creation, which clearAll leaves alone; after waits of 2000, 8000 and
     * 4000 it stays 8000.
     */
    @Volatile
    var retryDelayMaxMillis: Long? = null

    /**
     * Both the format's total and the placement's own attempt count rise by one per call.
     */
    fun onAdRequested(placementId: String) {
        requests.incrementAndGet()
        placementAttempts.getOrPut(placementId) { AtomicLong() }.incrementAndGet()
    }

    /**
     * The when picks the total counter for the status, and then the (placement, status) counter is
     * bumped too, so each total equals the sum of its status's per-placement entries.
     */
    fun report(placementId: String, status: FillStatus) {
        when (status) {
            FillStatus.FILLED -> fills
            FillStatus.NO_FILL -> noFills
            FillStatus.FAILURE -> failures
        }.incrementAndGet()
        placementOutcomes.getOrPut(placementId to status) { AtomicLong() }.incrementAndGet()
    }

    /**
     * Each call counts one activation and overwrites the pending wait; a null max counts as 0, so
     * a first delay of 1500 sets the max to 1500.
     */
    fun onScheduleDelayRequested(delayMillis: Long) {
        retryActivations.incrementAndGet()
        pendingRetryDelayMillis = delayMillis
        retryDelayMaxMillis = maxOf(retryDelayMaxMillis ?: 0L, delayMillis)
    }

    /** A refill starts: the retry wait noted before is over. */
    fun clearAll() {
        // Only the pending wait is cleared; the counters and retryDelayMaxMillis keep their
        // values.
        pendingRetryDelayMillis = null
    }

    /** The filler's backoff went back to its initial wait. */
    fun resetCounter() {
        retryResets.incrementAndGet()
    }

    /**
     * Counts the add and appends the pair; a pair added twice appears twice in cached.
     */
    fun recordAdded(pair: PlacementInstancePair) {
        added.incrementAndGet()
        cached += pair
    }

    fun recordEvent(pair: PlacementInstancePair, event: CacheEvent) {
        events.getOrPut(event) { AtomicLong() }.incrementAndGet()
        // Removal matches on the instance, not the whole pair, so every entry with that instance
        // goes; an event for a pair that was never added is only counted.
        cached.removeAll { it.instance == pair.instance }
    }

    fun recordEmptyPop() {
        emptyPops.incrementAndGet()
    }

    fun onFallbackRequested() {
        fallbacks.incrementAndGet()
    }

    /** IAF sequences resolved at show, with or without an ad of this format to compare the rule with. */
    val sequencesResolved = AtomicLong()

    fun onSequenceResolved(withTarget: Boolean) {
        sequencesResolved.incrementAndGet()
    }

    /** The format each IAF request of this format was served from. */
    val servedFormats = ConcurrentHashMap<AdFormat2, AtomicLong>()

    /** Makes the result listener of one IAF request. */
    val batchFactory = BatchFactory(this)

    /**
     * Each create returns a new listener that shares the owning AdPromiseListener's servedFormats
     * map.
     */
    class BatchFactory(private val listener: AdPromiseListener) {
        fun create(): ResultListener = object : ResultListener {
            override fun notifyComplete() {}

            override fun notifyResult(result: AdFormat2) {
                // Counts one per result, keyed by the format that served the request.
                listener.servedFormats.getOrPut(result) { AtomicLong() }.incrementAndGet()
            }
        }
    }
}
