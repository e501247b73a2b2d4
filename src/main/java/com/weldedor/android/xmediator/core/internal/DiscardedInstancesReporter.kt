/*
 * Collects discarded instances from any thread in a lock-free queue until destructure drains them.
 * Each instance comes back once, and an empty list means nothing is pending.
 */
package com.weldedor.android.xmediator.core.internal

import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The server-bid instances the instance caches discarded, kept until the next `waterfall/next`
 * request or request or impression event (EventDispatcher) reports them (`discarded_bid_instances`).
 */
internal class DiscardedInstancesReporter : Callback {
    private val pending = ConcurrentLinkedQueue<DiscardedCachedInstance>()

    fun report(instances: List<DiscardedCachedInstance>) {
        // Duplicates are kept and come back as many times as they were reported.
        pending.addAll(instances)
    }

    /** Takes the instances reported so far. */
    fun destructure(): List<DiscardedCachedInstance> = generateSequence { pending.poll() }.toList()
}
