/*
 * Keeps one Native ad for one placement and loads it again after failures, with each event passed
 * to the shared NativeEventNotifier tagged with the placement id. load() starts the first request.
 * show() may be called before the ad is ready: its container and configuration are stored, and
 * onLoaded displays the ad once a later load succeeds. Retryable load or show errors go to
 * RetryScheduler, which destroys the ad, builds a new one and loads it again. A successful show
 * resets that scheduler.
 */
package com.weldedor.android.xmediator.core.nativeads

import android.view.ViewGroup
import com.drabenex.xmediator.core.api.Native
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.native_.NativeRenderConfiguration
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.internal.NativeShowConfiguration
import com.weldedor.android.xmediator.core.internal.RetryScheduler

class NativeWrapper internal constructor(
    private val eventNotifier: NativeEventNotifier,
    private val placementId: String,
    private val retryScheduler: RetryScheduler
) : Native.Listener {
    /**
     * Replaced on every retry, so its listener must be set again each time, which load() does.
     */
    private var nativeAd: Native

    init {
        nativeAd = Native.createFrom(placementId = placementId, true, sdkInterface = SdkInterface.Simplified)
    }

    var loadResult: LoadResult? = null
        private set

    /**
     * True while a show request or a retryable failure still waits for a ready ad. Cleared only
     * when show is actually called on the ad.
     */
    private var showPending = false
    private var pendingShow: NativeShowConfiguration? = null
    /**
     * Set only for PlacementDisabled or AppDisabled, which are not retried; a later show then
     * reports NotRequested at once.
     */
    private var lastLoadError: LoadError? = null
    private var container: ViewGroup? = null

    /**
     * The old ad is destroyed before it is replaced, and the new one goes through load() so this
     * wrapper gets its callbacks.
     */
    private fun scheduleRetry() = retryScheduler.scheduleNext(true) {
        nativeAd.destroy()
        nativeAd = Native.createFrom(placementId, true, sdkInterface = SdkInterface.Simplified)
        load()
    }

    val isReady: Boolean get() = nativeAd.isReady

    /**
     * The listener is set before performLoad so that no callback from this request is missed.
     */
    fun load() {
        nativeAd.listener = this
        nativeAd.performLoad()
    }

    override fun onClicked() {
        eventNotifier.onClicked(placementId)
    }

    override fun onDismissed() {
        // No implemented yet
    }

    override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
        // Retryable errors are not passed to listeners. They mark a show as pending, so the
        // retried load displays the ad if a container and configuration were stored.
        when (loadError) {
            LoadError.AlreadyUsed,
            LoadError.NoFill,
            is LoadError.RequestFailed -> {
                showPending = true
                scheduleRetry()
            }

            LoadError.PlacementDisabled,
            LoadError.AppDisabled -> {
                this.loadResult = null
                this.lastLoadError = loadError
            }
        }
    }

    override fun onFailedToShow(showError: ShowError) {
        // Only ShowFailed with adapter code 100600 reaches listeners. Every other show error,
        // ShowFailed with any other code included, quietly retries with a new ad.
        when (showError) {
            is ShowError.Capped,
            ShowError.AlreadyUsed,
            ShowError.Loading,
            ShowError.NoLongerAvailable,
            ShowError.NotRequested -> {
                showPending = true
                scheduleRetry()
            }

            is ShowError.ShowFailed -> {
                if (showError.adapterCode == 100600) {
                    eventNotifier.onFailedToShow(placementId, showError)
                } else {
                    showPending = true
                    scheduleRetry()
                }
            }
        }
    }

    override fun onImpression(impressionData: ImpressionData) {
        eventNotifier.onImpression(placementId, impressionData)
    }

    override fun onLoaded(loadResult: LoadResult) {
        this.loadResult = loadResult
        lastLoadError = null
        // Listeners hear about the load before any pending show is tried, and that show passes
        // false for forceRefresh.
        eventNotifier.onLoaded(placementId, loadResult)
        val container = container
        val config = pendingShow

        if (showPending && config != null && container != null) {
            val nativeRenderConfiguration = config.configuration
            val adSpace = config.adSpace

            if (nativeAd.isReady) {
                showPending = false
                nativeAd.show(container, nativeRenderConfiguration, adSpace, false)
            } else if (lastLoadError != null) {
                eventNotifier.onFailedToShow(placementId, ShowError.NotRequested)
            }
        }
    }

    override fun onShowed() {
        // Drops the queued retry and cancels any running job, so a retry cannot replace an ad that
        // is now showing. The reset makes the next failure start the backoff from the beginning.
        retryScheduler.state.pendingTask = null
        retryScheduler.state.job?.cancel()
        retryScheduler.reset()
        eventNotifier.onShowed(placementId)
    }

    fun show(container: ViewGroup, configuration: NativeRenderConfiguration, adSpace: String? = null) {
        // The request is stored before readiness is checked, so that a later onLoaded can replay
        // it with the same container.
        showPending = true
        this.pendingShow = NativeShowConfiguration(configuration, adSpace)
        this.container = container

        val forceRefresh = XMediatorToggles.isNativeAdsForceRefreshOnPresentEnabled

        if (nativeAd.isReady) {
            showPending = false
            nativeAd.show(container, configuration, adSpace, forceRefresh)
        } else {
            // When the ad is not ready and no disabled error is recorded, nothing is reported. The
            // show simply waits for onLoaded.
            if (lastLoadError != null) {
                eventNotifier.onFailedToShow(placementId, ShowError.NotRequested)
            }
        }
    }
}
