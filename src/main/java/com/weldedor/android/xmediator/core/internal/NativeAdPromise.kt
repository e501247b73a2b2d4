package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Ad promise for native ads, served from a cache of loaded ad instances.
 *
 * @property source The cache the native ads are taken from.
 * @property adType The placement of the current ad.
 * @property transformer Notified each time the promise is consumed.
 */
internal class NativeAdPromise(
    private val source: AdCacheSource,
    private var adType: InternalLoadResult,
    private val transformer: AdPromiseListener
) : LoadablePair {

    /**
     * Starts as a placeholder adapter. cacheEmptyMessage reports "empty" while current is still
     * this type.
     */
    private var current: Loadable = AdPromiseEmbeddableAdapter()

    override fun getLoadable(): Loadable = current

    override fun getConfig(): InternalLoadResult = adType

    /**
     * Polls the next best native ad from the cache.
     * Destroys ads that are not ready and continues until
     * an ad is found or the cache is exhausted.
     */
    fun pollReadyAd(): RankedBid? {
        // Candidates are popped, so each one leaves the source whether it is used or discarded.
        var current = source.pop()
        while (current != null) {
            // Only a NativeAdapter that reports ready is accepted. Any other loadable counts as
            // unavailable.
            val ad = current.loadable as? NativeAdapter
            if (ad != null && ad.isReady()) {
                return current
            }
            XMediatorLogger.warning(Category.adPromises) { noLongerAvailableMessage(current) }
            // Rejected ads are destroyed because they were already removed from the source and
            // nothing else holds them.
            current.loadable.destroy()
            current = source.pop()
        }
        // Returns null once the source is exhausted.
        return null
    }

    companion object {
        /**
         * Returns the message telling whether the cache was empty on consume.
         * */
        private fun cacheEmptyMessage(promise: NativeAdPromise) =
            "AdPromiseNative consume. Cache is empty = ${promise.current is AdPromiseEmbeddableAdapter}"

        /**
         * Returns the message to be logged when a cached ad is no longer available.
         * */
        private fun noLongerAvailableMessage(ref: RankedBid?) = " AdPromiseNative - no longer available $ref"
    }

    /**
     * Consumes the next ready native ad from the cache, if any, and returns the current ad.
     * */
    override fun getFallback(): Loadable {
        // The listener is notified on every call, even when no ready ad is found.
        transformer.onFallbackRequested()

        // If nothing is ready, the previous current and placement stay in place and are returned
        // again.
        pollReadyAd()?.let { ref ->
            this.current = ref.loadable
            ref.refreshLoadInfo()
            // The placement follows the ad that was taken, so config reflects the ad now served.
            adType = ref.placement
        }

        XMediatorLogger.debug(Category.adPromises) { cacheEmptyMessage(this) }

        return current
    }
}
