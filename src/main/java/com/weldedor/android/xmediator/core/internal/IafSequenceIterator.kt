/*
 * Walks an ordered list of ad formats and hands out one ready ad per call from each format's
 * cache. Each nextAvailable call consumes the next format from a private copy of sources. It pops
 * ranked ads from that format's cache until one is showable and ready, then wraps it with its
 * sequence position. Stale ads are dropped and closed asynchronously in the given scope. When a
 * swap rule is present, the returned placement carries a sequenced rule and, behind a toggle,
 * extra swap fields.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class IafSequenceIterator(
    val sources: List<AdFormat2>,
    private val swapContext: RuleConfig2?,
    private val cacheByKey: LinkedHashMap<AdFormat2, AdCacheSource>,
    private val loadedByKey: LinkedHashMap<AdFormat2, AdFillerService>,
    private val scope: CoroutineScope,
    private val placementId: String,
) {

    private companion object {
        val logTag = "IAFSequenceIterator"
    }

    /**
     * Shrinks by one format per call, even when the call returns an error, so a failed index is
     * never retried.
     */
    private val remaining = sources.toMutableList()

    fun nextAvailable(): Either<CacheIndexState, IafSequenceItem> {
        if (remaining.isEmpty()) {
            LogHelper.logWarning(logTag) { "Empty sequence found." }
            return error(EmptySequence)
        }

        // With three sources, the first call gets First and the third gets Last; a single-source
        // list gets both.
        val position = buildList {
            if (remaining.size == sources.size) {
                add(SequencePosition.First)
            }
            if (remaining.size == 1) {
                add(SequencePosition.Last)
            }
        }
        // Counts the formats already consumed: with 3 sources and 2 remaining, this is 1.
        val sequenceIndex = sources.size - remaining.size
        val adFormat: AdFormat2? = remaining.removeFirstOrNull()

        if (adFormat == null) {
            LogHelper.logWarning(logTag) { "Empty sequence found" }
            return error(EmptySequence)
        }

        val cache = cacheByKey[adFormat]
        if (cache == null) {
            LogHelper.logWarning(logTag) { "Missing cache for $adFormat" }
            return error(MissingCacheIndex(sequenceIndex))
        }
        // The cast throws if the stored cache is not an AdInstanceCache.
        val instanceCache = cache as AdInstanceCache

        var rankedAd: RankedBid? = instanceCache.pop()
        while (rankedAd != null) {
            val ad = rankedAd.loadable

            // Each pop removes the ad from the cache, so discarded ads are gone for later calls.
            if (ad !is Showable || !ad.isReady()) {
                LogHelper.logWarning(logTag) { "No longer available $rankedAd" }

                rankedAd.refreshLoadInfo()
                val placement = rankedAd.placement.placementId
                // Runs detached; the closeAd result is not awaited before the next pop.
                scope.launch { loadedByKey[adFormat]?.closeAd(placement) }

                rankedAd = instanceCache.pop()
                continue
            }

            rankedAd.refreshLoadInfo()
            var placementResolution = rankedAd.placement
            if (swapContext != null) {
                val iaf = SequencedRule(
                    sequenceIndex,
                    placementId,
                    adFormat,
                    swapContext,
                )
                rankedAd.refreshLoadInfo()
                val resolution = rankedAd.placement
                val mergeExtras = resolution.extras.toMutableMap()
                if (XMediatorToggles.isIAFV2ExtrasEnabled) {
                    mergeExtras["swapped"] = true
                    mergeExtras["swap_index"] = sequenceIndex
                    mergeExtras["swap_adtype"] = AdFormats.toAdType(adFormat).value
                }
                placementResolution = resolution.copy(
                    extras = mergeExtras,
                    iafInfo = iaf
                )
            }

            val item = IafSequenceItem(
                adFormat = adFormat,
                loadable = ad,
                showable = ad,
                placement = placementResolution,
                positions = position
            )
            return success(item)
        }

        LogHelper.logWarning(logTag) { "Empty cache for $adFormat at index $sequenceIndex" }
        return error(EmptyCacheIndex(sequenceIndex))
    }
}
