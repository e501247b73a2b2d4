/*
 * Keeps a bounded, ranked set of loaded bids for one ad format and tells listeners for that format
 * when entries are added, removed or expired. Bids enter through addInstance, which skips a
 * loadable already held. For a new bid it starts expiration watching through the config provider
 * and notifies observers, then evicts the lowest-ranked bids down to maxSize. getBest and pop read
 * the highest-ranked bid, and pop also removes it, stops its watch and reports the removal.
 * Expiration callbacks from the provider remove the bid and route through notifyExpired. Observer
 * lists sit in a companion map keyed by format, shared across instances.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The natural ordering of RankedBid drives everything here: the maximum of store.values is the bid
 * served by getBest and pop, and the minimum is the first evicted by trimToSize.
 */
internal class AdInstanceCache(
    private val store: SortedListenerSet<RankedBid>,
    val maxSize: Int,
    val name: AdFormat,
    private val adapterLoader: AdConfigProvider,
    private val eventReporter: AdPromiseListener
) : AdCacheSource, AdCache {

    private val logTag = "$name(cache)"

    /**
     * SupervisorJob keeps one failing eviction coroutine from cancelling the scope or the other
     * evictions launched on it.
     */
    private val scope: CoroutineScope = CoroutineScope(
        SupervisorJob() + DispatcherHolder().dispatcherContext.value
    )

    init {
        // Each cache starts with a fresh observer list for its format
        observers[name] = CopyOnWriteArrayList()
    }

    companion object {
        /**
         * Shared by every cache instance; CopyOnWriteArrayList lets the notify loops iterate a
         * snapshot while listeners register or unregister.
         */
        private val observers = mutableMapOf<AdFormat, CopyOnWriteArrayList<EntryListener>>()

        private fun logInfo(tag: String, message: () -> String) {
            XMediatorLogger.info(Category(AdRepoLogger.TAG)) { "$tag -> ${message()}" }
        }

        private fun logDebug(tag: String, message: () -> String) {
            XMediatorLogger.debug(Category(AdRepoLogger.TAG)) { "$tag -> ${message()}" }
        }

        private fun popBestMessage(
            best: RankedBid?,
            cache: AdInstanceCache,
        ) =
            "Pop best is = $best items in cache = ${cache.store.sortedValues().map { it.toBidKey() }}"

        private fun getBestMessage(bestIs: PlacementInstancePair?) = "Get best is = $bestIs"

        private fun addResultMessage(
            added: Boolean,
            cache: AdInstanceCache,
        ) = "Instance added = $added, cache = ${cache.store.sortedValues()}"

        private fun existsMessage(rankedBid: RankedBid, cache: AdInstanceCache) =
            "Instance $rankedBid exists in cache, cache size = ${cache.store.values.size}"

        private fun expiredMessage(rankedBid: RankedBid, cache: AdInstanceCache) =
            "Instance expired = $rankedBid, cache = ${cache.store.sortedValues()}"

        private fun addedMessage(
            rankedBid: RankedBid,
            added: Boolean,
            cache: AdInstanceCache
        ) = "Instance $rankedBid is added = $added, cache size = ${cache.store.values.size}"

        private fun registerMessage(
            listener: EntryListener,
            registered: Boolean?,
            cache: AdInstanceCache
        ) = "Observer = $listener is registered = $registered, total observers = ${observers[cache.name]?.size}"

        private fun unregisterMessage(
            listener: EntryListener,
            unRegistered: Boolean?,
            cache: AdInstanceCache
        ) = "Observer = $listener is unregister = $unRegistered total observers = ${observers[cache.name]?.size}"

        private fun notifyAddedMessage(
            cache: AdInstanceCache,
            rankedBid: RankedBid
        ) = "notify ${observers[cache.name]?.size} observers added $rankedBid"

        private fun notifyExpiredMessage(
            cache: AdInstanceCache,
            rankedBid: PlacementInstancePair
        ) = "notify ${observers[cache.name]?.size} observers expired ${InstanceValue(
            rankedBid.instance.ecpm,
            rankedBid.instance.information.priority
        )}"


        private fun removeNotifyMessage(
            cache: AdInstanceCache,
            rankedBid: PlacementInstancePair
        ) = "notify ${observers[cache.name]?.size} observers remove ${InstanceValue(
            rankedBid.instance.ecpm,
            rankedBid.instance.information.priority
        )}"

        private fun popResultMessage(
            best: RankedBid?,
            cache: AdInstanceCache,
        ) =
            "Pop best is = $best newSize ${cache.store.values.size}"

        private fun removingMessage(rankedBids: List<RankedBid>, cache: AdInstanceCache) =
            "removing ${rankedBids.size} size ${cache.store.values.size}"
    }

    /** The number of ads in the cache. */
    val size: Int get() = store.values.size

    /**
     * Reads the top-ranked bid without removing it and returns null when the store is empty.
     */
    override fun getBest(): PlacementInstancePair? =
        store.values.maxOrNull()?.toBidKey().also {
            logDebug(logTag) { getBestMessage(it) }
        }

    override fun pop(): RankedBid? {
        // remove can return false if the bid left the store between maxOrNull and remove, in which
        // case pop returns null and records an empty pop.
        val best = store.values.let { values ->
            val best = values.maxOrNull()
            if (best != null && values.remove(best)) best else null
        }

        if (best == null) eventReporter.recordEmptyPop()
        logInfo(logTag) { popResultMessage(best, this) }

        logDebug(logTag) { popBestMessage(best, this) }

        if (best != null) {
            val key = best.toBidKey()
            eventReporter.recordEvent(
                key,
                CacheEvent.POPPED
            )
            best.notifyPopped() // notify observer of removal
        }
        return best
    }

    /**
     * Stops expiration watching for the popped loadable, then sends onRemoved with its key to
     * every observer of this format.
     */
    private fun RankedBid.notifyPopped() {
        adapterLoader.stopObserving(this.loadable)
        val key = this.toBidKey()
        logDebug(logTag) { removeNotifyMessage(this@AdInstanceCache, key) }
        observers[name]?.forEach { it.onRemoved(key) }
    }

    override fun getAllInstances(): ArrayList<PlacementInstancePair> =
        store.sortedValues().mapTo(ArrayList()) { it.toBidKey() }

    /**
     * Runs for each newly stored bid, and again from addObserver for the current best: it
     * refreshes load info, registers an expiration callback that calls expire, then sends onAdded
     * to the observers.
     */
    private fun RankedBid.onInstanceAdded() {
        val bidInstance = this.loadable
        refreshLoadInfo()
        adapterLoader.startObserving(bidInstance, placement) { _: AdapterExpirationInfo ->
            expire()
        }
        logDebug(logTag) { notifyAddedMessage(this@AdInstanceCache, this) }
        observers[name]?.forEach {
            it.onAdded(this.toBidKey())
        }
    }

    /**
     * Acts only when this call actually removed the bid, so an expiration for a bid already popped
     * or evicted records no event and sends no notification.
     */
    private fun RankedBid.expire() {
        val removed = store.values.remove(this)
        if (removed) {
            logDebug(logTag) { expiredMessage(this, this@AdInstanceCache) }
            val bidKey = this.toBidKey()
            eventReporter.recordEvent(bidKey, CacheEvent.EXPIRED)
            notifyExpired(this)
        }
    }

    override fun addInstance(rankedBid: RankedBid): Boolean {
        // Duplicates are matched by loadable, not by RankedBid equality; a repeat still trims the
        // cache and returns false without recording an event.
        val added = if (store.sortedValues().map { it.loadable }.contains(rankedBid.loadable)) {
            trimToSize(maxSize)
            logInfo(logTag) { existsMessage(rankedBid, this@AdInstanceCache) }
            return false
        } else store.values.add(rankedBid).also { added ->
            logInfo(logTag) { addedMessage(rankedBid, added, this@AdInstanceCache) }
            logDebug(logTag) { addResultMessage(added, this@AdInstanceCache) }
            if (added) {
                rankedBid.run {
                    eventReporter.recordAdded(this.toBidKey())
                    onInstanceAdded()
                }
            }
        }
        // Trimming runs after the add, so a new bid ranked below the top maxSize is evicted right
        // after its onAdded notification: with maxSize 2 holding bids ranked 5 and 4, adding 3
        // leaves 5 and 4.
        trimToSize(maxSize)
        return added
    }

    private fun trimToSize(maxSize: Int) {
        val removedBids = mutableListOf<RankedBid>()
        store.values.apply {
            // Removes the current minimum repeatedly, so with maxSize 3 and five bids the two
            // lowest go; the else break ends the loop if a removal fails.
            while (size > maxSize) {
                val worst = minOrNull()
                if (worst != null && remove(worst)) {
                    removedBids.add(worst)
                } else break
            }
        }

        if (removedBids.isNotEmpty()) {
            logDebug(logTag) { removingMessage(removedBids, this@AdInstanceCache) }

            removedBids.forEach { bid ->
                val bidKey = bid.toBidKey()
                eventReporter.recordEvent(
                    bidKey,
                    CacheEvent.SIZE_LIMIT_EVICTION
                )
                // Each evicted bid has its loader callback cleared and evictionAction launched on
                // scope; no observer notification is sent on this path.
                adapterLoader.clearCallback(bid.loadable)
                scope.launch {
                    bid.evictionAction()
                }
            }
        }
    }

    private suspend fun RankedBid.evictionAction() {
    }

    /**
     * Also reached from expire. XMediatorToggles decides whether observers receive onRemoved or
     * onExpired for the same key.
     */
    override fun notifyExpired(rankedBid: RankedBid) {
        adapterLoader.stopObserving(rankedBid.loadable)
        val key = rankedBid.toBidKey()
        logDebug(logTag) { notifyExpiredMessage(this@AdInstanceCache, key) }
        observers[name]?.forEach {
            if (XMediatorToggles.isFixExpirationWithFillOnCloseDisabled) {
                it.onRemoved(key)
            } else {
                it.onExpired(key)
            }
        }
    }

    override fun addObserver(listener: EntryListener) {
        val registered = observers[name]?.add(listener)
        logDebug(logTag) {
            registerMessage(listener, registered, this@AdInstanceCache)
        }
        // Replays the current best bid through onInstanceAdded, which registers its expiration
        // callback again and sends onAdded to every observer, the new one included.
        store.values.maxOrNull()?.onInstanceAdded()
    }

    override fun removeObserver(listener: EntryListener) {
        val unRegistered = observers[name]?.remove(listener)
        logDebug(logTag) {
            unregisterMessage(listener, unRegistered, this@AdInstanceCache)
        }
    }

}
