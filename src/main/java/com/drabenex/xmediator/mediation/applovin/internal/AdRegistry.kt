/*
 * Lets SDK listeners reach their adapter without necessarily keeping it alive, and records
 * callbacks that arrive too late with a debug line.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference

/**
 * How an SDK listener holds its adapter: weakly, or strongly when the hard-reference flag is on
 * (exactly one of the two is set).
 */
class AdRegistry(@JvmField val weak: WeakReference<*>?, @JvmField val hard: Any?)

/** Finds the adapter an SDK listener holds, logging the callback that arrived after it was gone. */
object AdLookup {
    /**
     * hard is read first and the weak reference only when hard is null, so for a collected adapter
     * the result is null and a line naming the key and callback is logged under NW-MAX.
     */
    @JvmStatic
    fun find(registry: AdRegistry, key: String, callback: String): Any? =
        (registry.hard ?: registry.weak?.get()).also { adapter ->
            if (adapter == null) XMediatorLogger.debug(Category.maxTag) { "$key: adapter gone, $callback dropped" }
        }
}
