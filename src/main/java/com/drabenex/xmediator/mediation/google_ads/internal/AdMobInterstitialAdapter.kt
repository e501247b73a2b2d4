/*
 * Loads and shows an AdMob interstitial under the control of an ad-quality monitor that is created
 * when the adapter is built. Loading first asks requestFactory for an AdRequest asynchronously; on
 * success the companion's onLoadResult passes the monitor-wrapped load callback to
 * InterstitialAd.load, and on error it reports failure. Show checks the monitor before checking
 * the ad, then attaches show and paid listeners just before showing. Destroy detaches the
 * listeners and cancels the load task's scope.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.lang.ref.WeakReference
import kotlinx.coroutines.cancel

class AdMobInterstitialAdapter(
    private val config: AdPolicy,
    private val adapterRef: WeakReference<Activity>,
    private val context: Application,
    private val logger: AdapterEventSink,
    private val requestFactory: AdRequestFactory,
    resultSink: ResultSink2,
) : InterstitialAdapter(), Expirable {

    internal var interstitialAd: InterstitialAd? = null
    private val expiration = ExpirationListenerSlot()

    /**
     * The monitor is created with ad = null, because no ad exists yet when the adapter is
     * constructed.
     */
    private val adQualityMonitor = AdQualityServiceProvider.service.monitor(
        AdQualityAdInfo(
            ad = null, adUnitId = config.adUnitId,
            adType = AdType.INTERSTITIAL,
            mediation = AdQualityMediation.ADMOB
        )
    )

    override var expirationListener: AdapterExpirationListener?
        get() = expiration.listener
        set(value) {
            expiration.listener = value
        }

    /**
     * These three fields must stay in this order: loadTask needs adQualityMonitor, and
     * loadCallback needs loadTask.
     */
    private val loadTask =
        InterstitialLoadCallback((if (config.useHardAdapterReference) AdapterRef(weak = null, hard = this) else AdapterRef(weak = WeakReference(this), hard = null)), adQualityMonitor, config, logger, resultSink, expiration)

    /**
     * The monitor gets loadTask in both argument positions, and its return value is the callback
     * handed to the SDK. The cast throws if that value is not an InterstitialAdLoadCallback.
     */
    private val loadCallback = adQualityMonitor.start(loadTask, loadTask) as InterstitialAdLoadCallback

    /**
     * Depends only on interstitialAd being set; this class never assigns it except to clear it, so
     * another holder of this internal field sets it.
     */
    override fun isReady(): Boolean = (interstitialAd != null).also {
        logger.debug { "Adapter isReady() called - Result: $it" }
    }

    override fun onDestroy() {
        logger.debug { "Adapter destroy() called" }
        interstitialAd?.fullScreenContentCallback = null
        interstitialAd?.onPaidEventListener = null
        interstitialAd = null
        // Cancelling the load task's scope stops any work it still has running.
        loadTask.scope?.cancel()
    }

    override fun onLoad() {
        logger.debug { "Adapter load() called" }
        // The request arrives through a callback, so the load can finish after onLoad returns; the
        // result is cast without checking to the Either type onLoadResult expects.
        requestFactory.buildRequest { result ->
            @Suppress("UNCHECKED_CAST")
            onLoadResult(this, result as Either<AdapterLoadError, AdRequest>)
        }
    }

    override fun onShowed(activity: Activity) {
        logger.debug { "Adapter show() called" }

        // The quality block is checked before the null-ad case, so a blocked adapter reports
        // Blocked even when no ad is loaded.
        if (!adQualityMonitor.canShow()) {
            // The elvis falls back to logMissingListener when the call yields null, as happens
            // when no show listener is set.
            showListener?.onFailedToShow(AdapterShowError.Blocked("Blocked by AdQuality"))
                ?: logMissingListener(logger, "onFailedToShow")
            return
        }

        val currentAd = interstitialAd
        if (currentAd == null) {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(0, "Ad was null but not blocked"))
                ?: logMissingListener(logger, "onFailedToShow")
            return
        }

        // Listeners are attached at show time, each with a hard or weak reference to the adapter
        // depending on useHardAdapterReference.
        currentAd.fullScreenContentCallback =
            InterstitialShowCallback2((if (config.useHardAdapterReference) AdapterRef(weak = null, hard = this) else AdapterRef(weak = WeakReference(this), hard = null)), config, logger)

        currentAd.onPaidEventListener = PaidEventListener((if (config.useHardAdapterReference) AdapterRef(weak = null, hard = this) else AdapterRef(weak = WeakReference(this), hard = null)), config, logger)

        currentAd.show(activity)
    }


    companion object {

        /**
         * Takes the adapter as a parameter rather than being an instance method. The load context
         * comes from ContextResolver, which decides between the Activity reference and the
         * Application.
         */
        private fun onLoadResult(n: AdMobInterstitialAdapter, either: Either<AdapterLoadError, AdRequest>) {
            when (either) {
                is Either.Success -> {
                    val loadContext = ContextResolver.resolve(n.config, n.adapterRef, n.context)
                    InterstitialAd.load(loadContext, n.config.adUnitId, either.value, n.loadCallback)
                }
                is Either.Error -> {
                    notifyFailedToLoad(n, either.error, n.logger)
                }
            }
        }
    }
}
