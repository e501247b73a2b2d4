/*
 * Compares each added cache entry with the best value so far. Only a strictly greater value
 * replaces it and is reported, so ties report nothing, and the bar still rises when no listener is
 * set.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Watches the caches of a served promise for an ad worth more than the promise's [value], and
 * reports each such ad's load to [listener].
 */
internal class BetterAdObserver(val sources: List<AdCacheSource>, private var value: InstanceValue) : EntryListener {
    var listener: TransactionListener? = null

    override fun onAdded(pair: PlacementInstancePair) {
        val added = InstanceValue(pair.instance.ecpm, pair.instance.information.priority)
        if (added.compareInstanceValue(value) > 0) {
            value = added
            listener?.onReport(pair.placement)
        }
    }
}
