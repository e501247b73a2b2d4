/*
 * Keeps a cache of server-bidding ad configurations and hands out the best one on request.
 * replaceAll adds the server-bidding entries to the sorted store and trims it with maxSize. It
 * queues the waterfall entries and the trimmed ones, leaving out those already loaded.
 * setThreshold later drains that queue into the reporter, tagging each entry with the winning
 * eCPM. find runs under a lock on this instance, while the discarded queue is a concurrent queue
 * shared by replaceAll and setThreshold.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.ConcurrentLinkedQueue

internal class InstanceCache2(
    private val store: SortedListenerSet<CacheableConfiguration>,
    private val reporter: DiscardedInstancesReporter,
    private val maxSize: Int,
) : ItemRepository {

    /**
     * Instances waiting to be reported. discardInstances fills this queue and setThreshold empties
     * it.
     */
    private val discarded = ConcurrentLinkedQueue<PriceInfo2>()

    companion object {
        private const val TOGGLE_OFF_MESSAGE = "Won't report discarded instances, toggle is off."
        private const val NULL_ECPM_MESSAGE = "Won't report discarded instances, success ecpm is null."

        // Prefixes each log message with the store key, so lines from different caches can be told
        // apart.
        private fun InstanceCache2.formatLog(message: String) = "${store.key} -> $message "

        private fun PriceInfo2.describeInstance() =
            "${adapterConfiguration.id}:${adapterConfiguration.name}"

        private fun CacheableConfiguration.describeCandidate() =
            "${resolutionInfo.adapterConfiguration.name}-${resolutionInfo.origin?.type?.name} : ${resolutionInfo.adapterConfiguration.ecpm}"

        private fun alreadyLoadedMessage(priceInfo: PriceInfo2): String {
            return MessageFormatter.format(
                StringBuilder("Won't discard "),
                priceInfo.adapterConfiguration.name,
                " because of already loaded"
            )
        }
    }

    private fun logInfo(message: String) {
        XMediatorLogger.info(Category(InstanceCacheLogTags.TAG)) { formatLog(message) }
    }

    override fun find(instanceValue: Score): CacheableConfiguration? = synchronized(this) {
        // The best entry is the maximum under CacheableConfiguration's own ordering, and an empty
        // store returns null.
        val peek = store.values.maxOrNull()
        if (peek == null) {
            logInfo("Cache is empty, not better than $instanceValue")
            return null
        }

        // the best cached instance must rank at least as high as the requested value
        if (peek.instanceValue < instanceValue) {
            logInfo(
                "peekValue " +
                        "${peek.resolutionInfo.adapterConfiguration.name}/" +
                        "${peek.instanceValue} " +
                        "not better than $instanceValue"
            )
            return null
        }

        // The maximum is looked up again and returned only if removing it from the store succeeds;
        // otherwise the result is null.
        val value = store.values.maxOrNull()?.takeIf { store.values.remove(it) }
        logPeek(value, instanceValue)
        return value
    }

    override fun getAll(): List<CacheInfo> {
        return store.sortedValues().map {
            CacheInfo(it.resolutionInfo.adapterConfiguration.id, it.resolutionInfo.adapterConfiguration.name, it.instanceValue.ecpm, it.instanceValue.priority)
        }
    }

    override fun replaceAll(cacheableConfigurations: ArrayList<CacheableConfiguration>): Boolean {
        // With caching off, nothing is added or discarded and false is returned.
        if (XMediatorToggles.isInstanceCachingEnabled.not()) return false

        val partitions = cacheableConfigurations.partition {
            it.resolutionInfo.adapterConfiguration.isServerBidding
        }

        val serverBidding = partitions.first
        val waterfall = partitions.second

        var added = false
        if (serverBidding.isEmpty()) {
            logInfo("No configurations to add.")
        } else {
            logInfo("Before adding, cache is ${store.values.size}/$maxSize")
            logAdding(serverBidding)
            // added takes the result of addAll, which is true when the store changed.
            added = store.values.addAll(serverBidding)
            logInfo("After adding, cache is ${store.values.size}/$maxSize")
        }

        // Waterfall entries never enter the cache and are sent straight to the discarded queue.
        discardInstances(waterfall, "NonCacheable")
        // Trimming runs after adding, and whatever removeOversized returns is queued under the
        // SizeLimit trigger.
        val discardedInstances = store.removeOversized(maxSize)
        discardInstances(discardedInstances, "SizeLimit")
        return added
    }

    override fun setThreshold(successEcpm: Float?) {
        if (!XMediatorToggles.isInstanceCachingEnabled) {
            XMediatorLogger.debug(Category(InstanceCacheLogTags.TAG)) { TOGGLE_OFF_MESSAGE }
            return
        }

        // A null eCPM returns early and leaves the queue as it is, so the entries stay for a later
        // call.
        successEcpm ?: run {
            XMediatorLogger.debug(Category(InstanceCacheLogTags.TAG)) { NULL_ECPM_MESSAGE }
            return
        }

        // The queue is copied and cleared, then the copy is reported with each entry tagged by the
        // given eCPM.
        discarded.toList()
            .map { it.toDiscardedCachedInstance(successEcpm) }
            .also { discarded.clear() }
            .let(reporter::report)
    }

    private fun PriceInfo2.toDiscardedCachedInstance(successEcpm: Float) =
        DiscardedCachedInstance(adapterConfiguration.id, successEcpm, adapterConfiguration.notifyParams)

    // ------------------------
    // Internal
    // ------------------------

    private fun logAdding(instances: List<CacheableConfiguration>) {
        val message = buildString {
            append("adding ")
            append("${instances.size} ")
            append("instances ")
            append(instances.joinToString(separator = " | ") { it.describeCandidate() })
        }
        logInfo(message)
    }

    private fun discardInstances(instances: List<CacheableConfiguration>, trigger: String) {
        if (instances.isEmpty()) {
            logInfo("No discarded instances to report for trigger: $trigger")
            return
        }
        logInfo("${instances.size} discarded instances candidates to be reported for trigger: $trigger")

        instances
            .map { it.resolutionInfo }
            .filter { priceInfo ->
                if (priceInfo.origin?.type == OriginType.ALREADY_LOADED) {
                    XMediatorLogger.debug(Category(InstanceCacheLogTags.TAG)) { alreadyLoadedMessage(priceInfo) }
                    false
                } else {
                    true
                }

            }.also { priceInfos ->
                if (priceInfos.isEmpty()) {
                    logInfo("No instances to discard")
                } else {
                    logInfo("Adding to discarded list: ${priceInfos.joinToString(",", "[", "]") { it.describeInstance() }}")
                    discarded.addAll(priceInfos)
                }
            }
    }

    private fun logPeek(value: CacheableConfiguration?, instanceValue: Score) {
        val message = buildString {
            append("peekValue ")
            append("${value?.resolutionInfo?.adapterConfiguration?.name}/")
            append("${value?.instanceValue} ")
            append(if (value != null) "found" else "no found")
            append(" better than ")
            append("$instanceValue")
        }
        logInfo(message)
    }

}
