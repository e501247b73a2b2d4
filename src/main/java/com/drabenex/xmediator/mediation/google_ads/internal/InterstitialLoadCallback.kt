/*
 * Receives Google Mobile Ads interstitial load results and ad-quality block reports, and forwards
 * them to the AdMob interstitial adapter held in adRegistry. On a successful load, the ad is
 * stored on the adapter, with the monitor's adToShow preferred. The load is then reported either
 * at once with no eCPM or, when settings.useReportedEcpm is set, after the eCPM is estimated off
 * the main thread in a coroutine kept in scope. A failed load becomes a RequestFailed error
 * carrying the SDK code and message. A blocked ad is passed to adUnitTracker as an expiration.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class InterstitialLoadCallback(
    private val adRegistry: AdapterRef,
    private val adMonitor: AdQualityAdMonitor,
    private val settings: AdPolicy,
    private val eventLogger: AdapterEventSink,
    private val estimator: ResultSink2,
    private val adUnitTracker: ExpirationListenerSlot,
) : InterstitialAdLoadCallback(), AdQualityAdMonitorListener {

    companion object {
        private fun InterstitialAd.getSubNetworkName(): String? =
            describeLoadedResponse(responseInfo)

        fun LoadAdError.describeLoadError(callback: InterstitialLoadCallback) =
            describeLoadFailure(this, callback.settings)

        private fun AdQualityAdInfo.describeBlockedAd(info: AdQualityAdBlockedInfo) =
            "onAdBlocked for adUnit: $adUnitId. Info: $info"
    }

    /**
     * Set only on loads where useReportedEcpm is on; each such load replaces it with a new
     * Main-dispatcher scope, and otherwise it stays null.
     */
    internal var scope: CoroutineScope? = null

    override fun onAdBlocked(adInfo: AdQualityAdInfo, info: AdQualityAdBlockedInfo) {
        eventLogger.info { adInfo.describeBlockedAd(info) }
        notifyExpiration(adUnitTracker, BlockedInfoMapper.toExpirationInfo(info))
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        // If no adapter resolves from the registry, the failure is not forwarded.
        val adapter = resolveAdapter<AdMobInterstitialAdapter>(adRegistry, eventLogger, "onAdFailedToLoad") ?: return
        eventLogger.info { error.describeLoadError(this) }
        notifyFailedToLoad(adapter, AdapterLoadError.RequestFailed(adapterCode = error.code, reason = error.message), eventLogger)
    }

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        val adapter = resolveAdapter<AdMobInterstitialAdapter>(adRegistry, eventLogger, "onAdLoaded") ?: return

        // The monitor's adToShow wins when present; the freshly loaded ad is used only when the
        // monitor holds none.
        val toShow = (adMonitor.adToShow as InterstitialAd? ?: interstitialAd)
        adapter.interstitialAd = toShow
        eventLogger.info { interstitialAd.getSubNetworkName() }

        if (settings.useReportedEcpm) {
            scope = CoroutineScope(Dispatchers.Main).apply {
                launch {
                    val rewardedEcpm = withContext(Dispatchers.Default) {
                        interstitialAd.estimateInterstitialEcpm(estimator)
                    }
                    // The registry is read again after the estimate finishes, strong reference
                    // first, so if the adapter has been released meanwhile no load is reported.
                    val currentAdapter = (adRegistry.strongRef ?: adRegistry.weakRef?.get()) as AdMobInterstitialAdapter?
                    currentAdapter?.let { notifyLoaded(it, interstitialAd.responseInfo, eventLogger, rewardedEcpm?.ecpm) }
                }
            }
            // Returning here makes the load reported once, from the coroutine, instead of a second
            // time below with a null eCPM.
            return
        }

        notifyLoaded(adapter, interstitialAd.responseInfo, eventLogger, null)
    }
}
