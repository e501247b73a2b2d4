package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * Tracks one loaded fullscreen ad from its load to its close: the timings, and the impression,
 * click, reward, close and show error events it reports. impressionTimer runs from the load until
 * the ad is destroyed.
 */
internal class ImpressionTracker(
    private val adType: AdType,
    private val loadRepository: LoadablePair,
    private val eventTracker: EventDispatcher,
    private val clock: Clock,
    private val adContext: AttemptStats?,
    private val sessionStats: AdLoaderOwner?,
    val impressionTimer: Startable
) {
    private var showStartTime: Long? = null
    private var adSpace: String? = null

    private var impressionInfo: AdapterImpressionInfo? = null

    private var loadDuration: Long = 0
    private var showDuration: Long = 0
    private var showDelay: Long? = null
    private var timeToLoad: Long? = 0L
    private var readyStartTime: Long = 0

    /** The ad loaded after [loadDuration] milliseconds; the show timings start here. */
    fun onLoad(loadDuration: Long) {
        this.loadDuration = loadDuration
        showStartTime = clock.now()
        readyStartTime = clock.now()
    }

    /** The app asked to show the ad in [adSpace]: its show and close timings start now. */
    fun onShow(adSpace: String?) {
        this.adSpace = adSpace
        showStartTime = clock.now()
    }

    /** The ad started showing; only the first call sets the show delay. */
    fun onShowed() {
        if (showDelay == null) showDelay = clock.now() - (showStartTime ?: readyStartTime)
    }

    fun trackImpression(adInfo: AdapterImpressionInfo?): String? {
        impressionInfo = adInfo
        // The stored impression info is applied to the first adapter instance in the config on
        // every dispatch, so later close and error events report the same impression data.
        val config = loadRepository.config.withImpressionInfo(impressionInfo)
        sessionStats?.updateImpressions(config, adType, adSpace)

        // creative_type is forwarded only when the extra is a String; any other type becomes null.
        val creativeType = adInfo?.extras?.get("creative_type") as? String
        return eventTracker.trackImpression(
            config,
            loadDuration,
            readinessReport(),
            adSpace,
            timeToLoad,
            showDelay,
            creativeType
        )
    }

    /**
     * If showStartTime is unset, showDuration keeps its previous value, 0 before any measured
     * show.
     */
    fun onClosed(forced: Boolean?) {
        val start = showStartTime
        if (start != null) {
            showDuration = clock.now() - start
        }
        val config = loadRepository.config.withImpressionInfo(impressionInfo)
        sessionStats?.onShowcaseClosed(config, adType, showDuration)

        eventTracker.trackClosed(
            config,
            ShowDetails(
                showDelay = showDelay,
                timeToShow = loadDuration,
                timeToClose = showDuration,
                timeToLoad = timeToLoad,
                closeForced = forced
            ),
            adSpace
        )
    }

    /** Reports a click with the impression's info and the show's timings, so it carries the same data. */
    fun trackClick() {
        eventTracker.trackClicked(loadRepository.config.withImpressionInfo(impressionInfo), showTimings(), adSpace)
    }

    fun trackEarnedReward() {
        eventTracker.trackEarnedReward(loadRepository.config.withImpressionInfo(impressionInfo), showTimings(), adSpace)
    }

    /** A show in [adSpace] that capping refused: the time since the load, without touching the next show's values. */
    fun trackCappedShow(showError: ShowError, adSpace: String?) {
        val config = loadRepository.config.withImpressionInfo(impressionInfo)
        eventTracker.trackImpressionError(config, clock.now() - readyStartTime, showError, readinessReport(), adSpace, loadDuration, null)
    }

    /** The show delay, time to show and time to load that clicks and rewards carry. */
    private fun showTimings() = ShowDetails(showDelay, loadDuration, timeToLoad = timeToLoad)

    fun trackShowError(showError: ShowError) {
        // Only the first show error sets showDelay, measured from readyStartTime; if onLoad never
        // stamped it, readyStartTime is still 0 and the delay is the raw clock value.
        if (showDelay == null) showDelay = clock.now() - readyStartTime
        val config = loadRepository.config.withImpressionInfo(impressionInfo)
        eventTracker.trackImpressionError(
            config,
            loadDuration,
            showError,
            readinessReport(),
            adSpace,
            timeToLoad,
            showDelay
        )
    }

    /** The readiness checks and failed shows of the load attempt, when the controller counted them. */
    private fun readinessReport(): AdReadinessReport? = adContext?.let {
        AdReadinessReport(it.readyCount, it.notReadyCount, it.showFailedCount, it.firstReadyCheck, it.lastReadyCheck)
    }
}

/**
 * A banner's impression tracking behind the impression notifier (toggle banner_network_missing_impression):
 * by the network's impression (BannerImpressionTracker) or by viewability (BannerViewabilityImpressionTracker).
 */
interface ImpressionTracker2 {
    val isActive: Boolean

    fun start(listener: (ImpressionResult) -> Unit)

    /** The network reported an impression; viewability tracking ignores it. */
    fun notifyImpression() {}

    fun stop()
}
