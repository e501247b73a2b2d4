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
    private var adId: String? = null

    private var impressionInfo: AdapterImpressionInfo? = null

    private var loadDuration: Long = 0
    private var showDuration: Long = 0
    private var showDelay: Long? = null
    private var timeToLoad: Long? = 0L
    private var readyStartTime: Long = 0

    /** The ad [id] loaded after [loadDuration] milliseconds; the show timings start here. */
    fun onLoad(id: String?, loadDuration: Long) {
        adId = id
        this.loadDuration = loadDuration
        showStartTime = clock.now()
        readyStartTime = clock.now()
    }

    /** The app asked to show the ad: its show and close timings start now. */
    fun onShow() {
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
        sessionStats?.updateImpressions(config, adType, adId)

        // creative_type is forwarded only when the extra is a String; any other type becomes null.
        val creativeType = adInfo?.extras?.get("creative_type") as? String
        return eventTracker.dispatchImpression(
            config,
            loadDuration,
            adContext?.let { AdReadinessReport(it.isPreloadEnabled, it.isPreloadAvailable, it.isFloorPricesEnabled, it.isReadyCommandEnabled, it.isShowCommandEnabled) },
            adId,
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

        eventTracker.dispatch(
            config,
            adStats = ShowDetails(
                showDelay = showDelay,
                timeToShow = loadDuration,
                timeToClose = showDuration,
                timeToLoad = timeToLoad,
                closeForced = forced
            ),
            adId = adId
        )
    }

    fun trackShowError(showError: ShowError) {
        // Only the first show error sets showDelay, measured from readyStartTime; if onLoad never
        // stamped it, readyStartTime is still 0 and the delay is the raw clock value.
        if (showDelay == null) showDelay = clock.now() - readyStartTime
        val config = loadRepository.config.withImpressionInfo(impressionInfo)
        eventTracker.dispatchShowError(
            config,
            loadDuration,
            showError,
            adContext?.let { AdReadinessReport(it.isPreloadEnabled, it.isPreloadAvailable, it.isFloorPricesEnabled, it.isReadyCommandEnabled, it.isShowCommandEnabled) },
            adId,
            timeToLoad,
            showDelay
        )
    }
}
