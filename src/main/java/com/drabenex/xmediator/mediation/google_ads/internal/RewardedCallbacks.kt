/*
 * Handles Google rewarded-ad load results and ad-quality block events, forwarding them to the
 * AdMobRewardedAdapter reached through adapterRef. A failed load becomes
 * AdapterLoadError.RequestFailed carrying Google's code and message. A blocked ad is reported as
 * an expiration through the shared holder. On success the adapter stores the ad to show, then is
 * told it loaded, optionally after an eCPM estimate.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class RewardedCallbacks(
    private val adapterRef: AdapterRef,
    private val adMonitor: AdQualityAdMonitor,
    private val params: GoogleLoadParams,
    private val logger: AdapterLogger,
    private val fetcher: AdFetcher,
    private val expirationHolder: com.drabenex.xmediator.mediation.google_ads.internal.ExpirationListenerHolder
) : RewardedAdLoadCallback(), AdQualityAdMonitorListener {

    /**
     * Holds the Main scope created for the latest eCPM estimate; it stays null when
     * useReportedEcpm is false.
     */
    internal var scope: CoroutineScope? = null

    override fun onAdBlocked(adQualityAdInfo: AdQualityAdInfo, blocked: AdQualityAdBlockedInfo) {
        logger.info { blockedMessage(adQualityAdInfo, blocked) }
        com.drabenex.xmediator.mediation.google_ads.internal.notifyExpiration(expirationHolder, BlockedInfoMapper.toExpirationInfo(blocked))
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        // If the adapter can no longer be resolved, the callback is dropped without notifying
        // anyone.
        val adapter = resolveAdapter<AdMobRewardedAdapter>(adapterRef, logger, "onAdFailedToLoad") ?: return
        logger.info { failedLoadMessage(loadAdError, this) }
        com.drabenex.xmediator.mediation.google_ads.internal.notifyFailedToLoad(
            adapter,
            AdapterLoadError.RequestFailed(loadAdError.code, reason = loadAdError.message),
            logger
        )
    }

    override fun onAdLoaded(ad: RewardedAd) {
        val adapter = resolveAdapter<AdMobRewardedAdapter>(adapterRef, logger, "onAdLoaded") ?: return
        // The ad chosen by the quality monitor wins; the freshly loaded ad is used only when the
        // monitor has none.
        adapter.rewardedAd = (adMonitor.adToShow as RewardedAd?) ?: ad
        logger.info { responseInfoMessage(ad) }
        // The estimate runs on Dispatchers.Default, and the adapter is resolved again after it
        // because it may be gone by then; a null estimate reports a null eCPM.
        if (params.useReportedEcpm) {
            val currentScope = CoroutineScope(Dispatchers.Main).also { scope = it }
            currentScope.launch {
                val ecpm = withContext(Dispatchers.Default) { ad.estimateRewardedEcpm(fetcher) }
                resolveAdapter<AdMobRewardedAdapter>(adapterRef, logger, "onAdLoaded")
                    ?.let { notifyLoaded(it, ad.responseInfo, logger, ecpm?.ecpm) }
            }
        } else {
            // Without reported eCPM, the adapter is notified at once with no eCPM value.
            com.drabenex.xmediator.mediation.google_ads.internal.notifyLoaded(adapter, ad.responseInfo, logger, null)
        }
    }

    private companion object {
        private fun responseInfoMessage(ad: RewardedAd): String {
            return describeLoadedResponse(ad.responseInfo)
        }

        private fun failedLoadMessage(loadAdError: LoadAdError, callbacks: RewardedCallbacks): String {
            return describeLoadFailure(loadAdError, callbacks.params)
        }

        private fun blockedMessage(adQualityAdInfo: AdQualityAdInfo, blocked: AdQualityAdBlockedInfo): String {
            // For example: "onAdBlocked for adUnit: " followed by the unit id, ". Info: " and the
            // blocked info's string form.
            return "onAdBlocked for adUnit: " + adQualityAdInfo.adUnitId + ". Info: " + blocked
        }
    }
}
