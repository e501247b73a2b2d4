/*
 * Tracks the latest load result for one placement and, when a fallback is requested, swaps its
 * loadable for one chosen across all cached formats. onEvent stores a listener and may start a
 * BetterAdObserver that replays and then watches every cache in observers. Reports arrive through
 * onReport, which stores the result and forwards it to the listener. getFallback detaches that
 * watcher first, then asks the resolver for a sequence and wraps the first available instance in
 * an IafFullscreenLoadable. close clears the listener and detaches the watcher.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.core.getValue
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.utils.firstAdapterInstance
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope

internal class BetterAdObserver2(
    private val placement: AdFormat2,
    private val observers: LinkedHashMap<AdFormat2, AdCacheSource>,
    private val sources: LinkedHashMap<AdFormat2, AdFillerService>,
    private val adUnits: List<ManifestEntry>,
    private val scope: CoroutineScope,
    private val defaultValue: InternalLoadResult,
    private val resolver: AdResolver,
    private val id: String,
    private val viewabilityConfigurationService: ViewabilityConfigurationService,
    private val tracker: DispatcherHolder,
    private val gateHolder: AdPromiseListener,
) : LoadablePair,
    AdEventListener,
    TransactionListener {

    companion object {
        private fun startMessage(): String {
            return "BetterAdObserver started"
        }
        private fun stopMessage(): String {
            return "BetterAdObserver stopped"
        }
        /**
         * Builds the log line for an update: the ecpm and priority of the first adapter instance
         * in the stored result and in the new one, either printed as null when there is no
         * instance.
         */
        private fun describeUpdate(
            observer: BetterAdObserver2,
            newValue: InternalLoadResult,
        ) =
            "Update value ${observer.currentValue?.firstAdapterInstance()
                ?.let {
                    InstanceValue(
                        ecpm = it.ecpm,
                        priority = it.information.priority,
                    )
                }} to ${newValue.firstAdapterInstance()
                ?.let {
                    InstanceValue(
                        ecpm = it.ecpm,
                        priority = it.information.priority,
                    )
                }}"
    }

    private var listener: AdLoadedListener? = null

    private var currentValue: InternalLoadResult? = null

    private var notifier: BetterAdObserver? = null

    /**
     * Placeholder returned by getLoadable until getFallback finds an available instance and
     * replaces it.
     */
    private var currentLoadable: Any = AdPromiseEmbeddableAdapter()

    private var token: ShowListener? = null

    /**
     * The token is copied onto the fullscreen loadable only inside getFallback, so a token set
     * afterwards does not reach a loadable already built.
     */
    override fun setToken(token: ShowListener?) {
        this.token = token
    }

    override fun getLoadable(): Loadable = currentLoadable as Loadable

    /**
     * Falls back to the constructor's defaultValue until a report or a fallback has stored a
     * result.
     */
    override fun getConfig(): InternalLoadResult = currentValue ?: defaultValue

    override fun onReport(
        t: InternalLoadResult,
    ) {
        XMediatorLogger.info(Category(AdRepoLogger.IAF_TAG)) {
            describeUpdate(
                observer = this,
                newValue = t,
            )
        }
        currentValue = t
        listener?.onReport(t)
    }

    override fun getFallback(): Loadable {
        gateHolder.onFallbackRequested()
        // Detaches the watcher before building the sequence, so later cache notifications no
        // longer reach this object while the loadable is replaced.
        stopObserving()
        // Turns each format's cache into its instance list and drops formats with none; the
        // LinkedHashMap keeps the formats in insertion order.
        observers
            .mapValues {
                it.value.getAllInstances()
            }
            .filter { map ->
                map
                    .value
                    .isNotEmpty()
            }
            .let {
                // The first cached instance of this placement's own format is the baseline the
                // resolver compares against; it is null when that format has no cached instances.
                val currentFormat = it[placement]
                val firstEntry = currentFormat?.firstOrNull()
                val currentInstance = firstEntry?.let { entry ->
                    Score(
                        ecpm = entry.instance.ecpm,
                        priority = entry.instance.information.priority,
                    )
                }

                // When the resolver returns no result, the fallback iterator covers only this
                // placement, with no swap context and no reward on close.
                resolver.selectFirst(
                    adUnits,
                    currentInstance,
                    LinkedHashMap<AdFormat2, List<PlacementInstancePair>>(it),
                )
                    ?.let { adResult ->
                        gateHolder.onSequenceResolved(currentInstance != null)
                        BetterAdResult(
                            iterator = IafSequenceIterator(
                                sources = adResult.sequence.filterIsInstance<AdFormat2>(),
                                swapContext = adResult,
                                cacheByKey = observers,
                                loadedByKey = sources,
                                scope = scope,
                                placementId = id,
                            ),
                            userRewardOnClose = (placement == AdFormat2.rew),
                        )
                    }
                    ?: BetterAdResult(
                        iterator = IafSequenceIterator(
                            sources = listOf(placement),
                            swapContext = null,
                            cacheByKey = observers,
                            loadedByKey = sources,
                            scope = scope,
                            placementId = id,
                        ),
                        userRewardOnClose = false,
                    )
            }
            .also { result ->
                result
                    .iterator
                    .nextAvailable()
                    .getValue()
                    ?.also {
                        // Runs only when the iterator yields an available value; otherwise
                        // currentLoadable and currentValue stay unchanged and the previous
                        // loadable is returned.
                        val fullscreenLoadable = IafFullscreenLoadable(
                            it,
                            result.iterator,
                            scope,
                            sources,
                            result.userRewardOnClose,
                            viewabilityConfigurationService,
                            RuleKey(
                                placement,
                            ),
                            tracker,
                        )
                        fullscreenLoadable
                            .legacyShowListener = token
                        // From here on, getConfig reports the chosen instance's result instead of
                        // the last reported one.
                        currentValue = it.placement
                        currentLoadable = fullscreenLoadable
                    }
            }
        return currentLoadable as Loadable
    }

    private fun notifyObservers() {
        // Nothing is watched unless defaultValue has an adapter instance, whose ecpm and priority
        // become the baseline passed to the new observer.
        defaultValue
            .firstAdapterInstance()
            ?.let {
                val currentInstance = InstanceValue(
                    ecpm = it.ecpm,
                    priority = it.information.priority,
                )
                val caches = observers
                    .values
                    .toList()
                // The toggle gates the whole watcher; when it is off, notifier stays null and
                // onReport is only called by whatever else holds this listener.
                val betterAdObserver =
                    if (XMediatorToggles.isBetterAdLoadNotificationEnabled) {
                        BetterAdObserver(caches, currentInstance)
                    } else {
                        null
                    }

                betterAdObserver
                    ?.let { observer ->
                        notifier = observer
                        observer.listener = this
                        // Replay instances already cached before subscribing to new ones
                        observer.sources.forEach { cache ->
                            cache.getBest()?.let { instance ->
                                observer.onAdded(instance)
                            }
                        }
                        // Subscribing after the replay means each cache's best instance is
                        // delivered once before live additions.
                        observer.sources.forEach { cache ->
                            cache.addObserver(observer)
                        }
                        XMediatorLogger.debug(Category(AdRepoLogger.IAF_TAG)) {
                            startMessage()
                        }
                    }
            }
    }

    /**
     * Safe to call repeatedly: with no notifier only the stop message is logged.
     */
    private fun stopObserving() {
        notifier?.let {
            it.sources.forEach { cache ->
                cache.removeObserver(it)
            }
            it.listener = null
        }
        notifier = null

        XMediatorLogger.debug(Category(AdRepoLogger.IAF_TAG)) {
            stopMessage()
        }
    }

    override fun close() {
        listener = null
        stopObserving()
    }

    /**
     * Each call replaces the listener and builds a new notifier from the current caches.
     */
    override fun onEvent(
        ad: AdLoadedListener,
    ) {
        listener = ad
        notifyObservers()
    }
}
