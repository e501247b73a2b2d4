/*
 * Wraps a Google rewarded ad as a mediation RewardedAdapter whose loading and showing go through
 * an ad-quality monitor. At construction the monitor is created for the ad unit, and one
 * RewardedCallbacks object is handed to the monitor, which returns the load callback that onLoad
 * passes to RewardedAd.load. onLoad builds a request asynchronously and then starts the SDK load.
 * isReady reports whether rewardedAd is held. onShowed asks the monitor first, then attaches the
 * show, paid and reward listeners and shows. The expiration listener lives in a holder shared with
 * the callbacks, and onDestroy detaches the ad and cancels the callbacks' scope.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlinx.coroutines.cancel
import java.lang.ref.WeakReference

private fun isReadyLogMessage(isReady: Boolean): String = "Adapter isReady() called - Result $isReady"

private fun loadLogMessage(): String = "Adapter load() called"

private fun showLogMessage(): String = "Adapter show() called"

private fun destroyLogMessage(): String = "Adapter destroy() called"

internal class AdMobRewardedAdapter(
    private val adConfig: GoogleLoadParams,
    private val activityRef: WeakReference<Activity>,
    private val context: Application,
    private val eventLogger: AdapterLogger,
    private val loader: AdRequestFactory,
    private val fetcher: AdFetcher,
) : RewardedAdapter(), Expirable {

    internal var rewardedAd: RewardedAd? = null
    private val expirationHolder = ExpirationListenerHolder()
    /**
     * The monitor is created once per adapter with no first value, keyed by the configured ad unit
     * id, the rewarded type and AdMob mediation; both the load callback and the show gate depend
     * on it.
     */
    private val adQualityMonitor: AdQualityAdMonitor =
        AdQualityServiceProvider.service
            .monitor(AdQualityAdInfo(null, adConfig.adUnitId, AdType.REWARDED, AdQualityMediation.ADMOB))
    /**
     * Built with the same expirationHolder instance that the property below reads and writes, so a
     * listener assigned later reaches the callbacks without rebuilding them.
     */
    private val callbacks = RewardedCallbacks(buildRef(adConfig, this), adQualityMonitor, adConfig, eventLogger, fetcher, expirationHolder)

    /**
     * The monitor's start result is cast to RewardedLoadCallback, so start must return a callback
     * of that type or construction fails with a ClassCastException.
     */
    private val loadCallback: RewardedAdLoadCallback = adQualityMonitor.start(callbacks, callbacks) as RewardedAdLoadCallback

    override var expirationListener: AdapterExpirationListener?
        get() = expirationHolder.listener
        set(value) {
            expirationHolder.listener = value
        }

    override fun isReady(): Boolean {
        // Readiness only checks that an ad object is held, and onDestroy clears it.
        val isReady = rewardedAd != null
        eventLogger.debug { isReadyLogMessage(isReady) }
        return isReady
    }

    override fun onDestroy() {
        eventLogger.debug(::destroyLogMessage)
        // Callbacks are detached before the reference is dropped, so the ad no longer holds
        // listeners that point back at this adapter.
        rewardedAd?.fullScreenContentCallback = null
        rewardedAd?.onPaidEventListener = null
        rewardedAd = null
        callbacks.scope?.cancel()
    }

    override fun onLoad() {
        eventLogger.debug(::loadLogMessage)
        // The request is built through a callback and its result is cast to an Either of load
        // error and AdRequest; a request failure reports a load failure without calling the SDK.
        loader.buildRequest { result ->
            @Suppress("UNCHECKED_CAST")
            when (val either = result as Either<AdapterLoadError, AdRequest>) {
                is Either.Success -> RewardedAd.load(
                    ContextResolver.resolve(adConfig, activityRef, context),
                    adConfig.adUnitId,
                    either.value,
                    loadCallback,
                )
                is Either.Error -> notifyFailedToLoad(this@AdMobRewardedAdapter, either.error, eventLogger)
            }
        }
    }

    override fun onShowed(activity: Activity) {
        eventLogger.debug(::showLogMessage)
        // When the monitor refuses, the show listener gets a Blocked error instead of the ad being
        // shown; if no show listener is set, either failure is only logged.
        if (adQualityMonitor.canShow()) {
            val ad = rewardedAd
            if (ad == null) {
                showListener?.onFailedToShow(
                    AdapterShowError.ShowFailed(0, "Ad was null but not blocked"),
                )
                    ?: logMissingListener(eventLogger, "onFailedToShow")
                return
            }
            // Content and paid-event callbacks are attached before show, so events from the start
            // of the presentation reach them.
            ad.fullScreenContentCallback =
                RewardedShowCallback(buildRef(adConfig, this), adConfig, eventLogger)
            rewardedAd?.onPaidEventListener =
                PaidEventListener(listeners = buildRef(adConfig, this), adConfig = adConfig, eventLogger = eventLogger)
            rewardedAd?.show(
                activity,
                RewardEarnedListener(
                    listeners = buildRef(adConfig, this),
                    eventLogger = eventLogger,
                ),
            )
        } else {
            showListener?.onFailedToShow(AdapterShowError.Blocked("Blocked by AdQuality"))
                ?: logMissingListener(eventLogger, "onFailedToShow")
        }
    }
}
