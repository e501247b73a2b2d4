/*
 * Holds the currently served fullscreen loadable and its load result, and swaps in the next ready
 * cached ad on fallback. Registering a listener through onEvent starts a BetterAdObserver over the
 * cache when the toggle allows; the observer is seeded with the cache's best ad. Fallback and
 * close stop it. onReport replaces the stored result and forwards it to the listener. The cache
 * source is cast to AdInstanceCache for each pop and observer call.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Wraps a loaded fullscreen ad. Register a listener via [onEvent], then
 * read [currentLoadable]. Call [findFallback] to pop the next ready ad
 * from the cache.
 */
internal class FullscreenAdPromise(
    private val cacheService: AdCacheSource,
    private var currentValue: InternalLoadResult,
    private val onRemoved: ((Any) -> Unit)? = null,
    private val eventSink: AdPromiseListener
) : LoadablePair, AdEventListener, TransactionListener {
    /**
     * Placeholder loadable until findFallback pops a cached ad; it remains the result when the
     * cache is empty.
     */
    private var current: Loadable = AdPromiseEmbeddableAdapter()
    private var betterAdObserver: BetterAdObserver? = null

    override fun getConfig(): InternalLoadResult = currentValue

    override fun getLoadable(): Loadable = current

    override fun getFallback(): Loadable = findFallback()

    /**
     * Drops the listener so later onReport calls forward nothing, then detaches the observer.
     */
    override fun close() {
        listener = null
        stopObserving()
    }

    private var listener: AdLoadedListener? = null

    /**
     * Pops the next ready ad from the cache. Discards any ads
     * that are no longer ready. Keeps the current loadable
     * if the cache is empty. Stops observing for better ads.
     */
    fun findFallback(): Loadable {
        // Notifies the sink and detaches any observer before popping; the observer is restarted
        // only by a later onEvent.
        eventSink.onFallbackRequested()
        stopObserving()
        val nextAd = popAvailableOut()
        if (nextAd != null) {
            this.current = nextAd.loadable
            nextAd.refreshLoadInfo()
            currentValue = nextAd.placement
        }
        XMediatorLogger.debug(Category(AdRepoLogger.TAG)) { promiseLogMessage() }
        return this.current
    }

    /**
     * Pops until it finds a usable ad. Fullscreen types must be Showable and ready; otherwise each
     * one is passed to onRemoved, logged, destroyed, and the next is popped. Banner and native
     * entries return at once, and null comes back when the cache runs out.
     */
    private fun popAvailableOut(): RankedBid? {
        var nextAd: RankedBid? = (cacheService as AdInstanceCache).pop()
        while (nextAd != null) {
            nextAd.refreshLoadInfo()
            val adType = nextAd.placement.adType
            when (adType) {
                AdType.INTERSTITIAL, AdType.REWARDED, AdType.APP_OPEN -> {
                    // takeIf yields null for a non-Showable loadable, so the comparison is false
                    // and the ad is discarded.
                    if (nextAd.loadable.takeIf { it is Showable }?.isReady() == true) {
                        return nextAd
                    }
                    onRemoved?.invoke(nextAd)
                    XMediatorLogger.warning(Category(AdRepoLogger.TAG)) {
                        noLongerAvailableMessage(adType, nextAd)
                    }
                    nextAd.loadable.destroy()
                    nextAd = (cacheService as AdInstanceCache).pop()
                }

                AdType.BANNER -> return nextAd
                AdType.NATIVE -> return nextAd
            }
        }
        return null

    }

    /** Subscribe to better-ad notifications for this slot's configuration. */
    private fun startObserving() {
        // With no adapter instance there is no value to compare against, so no observer starts.
        val instance = currentValue.firstAdapterInstance
            ?: return
        val configValue = InstanceValue(instance.ecpm, instance.information.priority)
        val observers = if (!XMediatorToggles.isBetterAdLoadNotificationEnabled) null
        else BetterAdObserver(listOf(cacheService), configValue)
        if (observers != null) {
            betterAdObserver = observers
            observers.listener = this
            // Seeds the observer with each source's current best ad before registering, so an ad
            // already cached counts as an arrival.
            for (cacheSource in observers.sources) {
                val ad = (cacheSource as AdInstanceCache).getBest()
                if (ad != null) {
                    observers.onAdded(ad)
                }
            }
            for (cacheSource in observers.sources) {
                (cacheSource as AdInstanceCache).addObserver(observers)
            }
            XMediatorLogger.debug(Category(AdRepoLogger.TAG)) { observerStartedMessage() }
        }
    }

    private fun stopObserving() {
        betterAdObserver?.let { observer ->
            for (source in observer.sources) {
                (source as AdInstanceCache).removeObserver(observer)
            }
            observer.listener = null
        }
        betterAdObserver = null
        XMediatorLogger.debug(Category(AdRepoLogger.TAG)) { observerStoppedMessage() }
    }

    /**
     * Each call replaces the listener and starts observing again.
     */
    override fun onEvent(listener: AdLoadedListener) {
        this.listener = listener
        startObserving()
    }

    override fun onReport(result: InternalLoadResult) {
        XMediatorLogger.info(Category(AdRepoLogger.TAG)) { updateMessage(this, result) }
        currentValue = result
        listener?.onReport(result)
    }

    private fun promiseLogMessage() = "AdPromiseFullscreen calling cacheService"
    private fun observerStartedMessage() = "BetterAdObserver started"
    private fun observerStoppedMessage() = "BetterAdObserver stopped"
    private fun updateMessage(promise: FullscreenAdPromise, result: InternalLoadResult) =
        "Update value ${promise.currentValue.firstAdapterInstance
            ?.let { InstanceValue(it.ecpm, it.information.priority) }} to ${
            result.firstAdapterInstance
                ?.let { InstanceValue(it.ecpm, it.information.priority) }}"

    private fun noLongerAvailableMessage(adType: AdType, ad: Any?) =
        " $adType - no longer available $ad"
}
