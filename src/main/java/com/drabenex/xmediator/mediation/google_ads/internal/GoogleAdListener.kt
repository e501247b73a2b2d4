/*
 * Routes Google Mobile Ads banner-style callbacks and ad-quality block callbacks to the adapter
 * that owns this listener. Each ad callback first resolves a GoogleAdHolder through adapterRef,
 * and does nothing else when that yields null. Closed, impression and opened events are forwarded
 * to the holder's show listener. Load failures and loads are reported through the holder's notify
 * helpers. A successful load is reported either at once or, when recursive eCPM fallback is on,
 * from a coroutine on the main dispatcher that first tries a manual eCPM.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class GoogleAdListener(
    private val adapterRef: AdapterRef,
    private val logger: AdapterEventSink,
    private val config: AdPolicy,
    private val blockState: ExpirationListenerSlot
) : AdListener(), AdQualityAdMonitorListener {

    /**
     * Holds the scope created by the most recent onAdLoaded on the fallback path; each such load
     * replaces it with a new one.
     */
    private var scope: CoroutineScope? = null

    override fun onAdBlocked(
        adInfo: AdQualityAdInfo,
        blockedInfo: AdQualityAdBlockedInfo,
    ) {
        logger.info { describeBlock(adInfo, blockedInfo) }
        // Does not go through adapterRef: the block details become expiration info and go straight
        // to the shared expiration slot.
        notifyExpiration(this.blockState, blockedInfo.toExpirationInfo())
    }

    override fun onAdClosed() {
        (resolve(adapterRef, logger, "onAdClosed") as GoogleAdHolder?)?.let { adapter ->
            logger.debug { describeClosed() }
            // When the holder has no show listener, the dismissal is only logged.
            if (adapter.showListener != null) adapter.showListener!!.onDismissed() else
                logMissingListener(logger, "onDismissed")
        }
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        (resolve(adapterRef, logger, "onAdFailedToLoad") as GoogleAdHolder?)?.let { adapter ->
            logger.info { describeLoadFailure(error, this) }
            adapter.notifyFailedToLoad(AdapterLoadError.RequestFailed(error.code, message = error.message), logger)
        }
    }

    override fun onAdImpression() {
        (resolve(adapterRef, logger, "onAdImpression") as GoogleAdHolder?)?.let { adapter ->
            logger.debug { describeImpression() }
            // With useImpressionEcpm on, no network impression is forwarded from here. For
            // example, true means the show listener gets nothing; false means onNetworkImpression
            // is called, or a missing-listener log is written.
            if (!config.useImpressionEcpm) if (adapter.showListener != null) adapter.showListener!!.onNetworkImpression() else
                logMissingListener(logger, "onNetworkImpression")
        }
    }

    override fun onAdLoaded() {
        (resolve(adapterRef, logger, "onAdLoaded") as GoogleAdHolder?)?.let { adapter ->
            logger.info { describeResponse(adapter) }

            // The flag picks the path: false reports the load synchronously with no manual eCPM,
            // and true defers the report to a main-thread coroutine.
            if (!config.calculateEcpmRecursiveFallbackEnabled) {
                adapter.notifyLoaded(adapter.adView?.responseInfo, logger, null)
            } else {
                scope = CoroutineScope(Dispatchers.Main)
                scope?.launch {
                    val responseInfo = adapter.adView?.responseInfo
                    // Any exception while computing the manual eCPM is logged and turned into
                    // null, so notifyLoaded below is still reached.
                    val ecpmManualFromAdResponse = try {
                        // When manual calculation is disabled, the value is null and only
                        // responseInfo is passed on.
                        if (config.calculateEcpmManualEnabled) {
                            val calculateManualEcpm =
                                responseInfo?.calculateEcpmManual(adapter.adUnitId)
                            calculateManualEcpm?.milliEcpm()
                        } else null
                    } catch (ecpmException: Exception) {
                        logger.error { ecpmException.describeAdMobException().toString() }
                        null
                    }
                    adapter.notifyLoaded(responseInfo, logger, ecpmManualFromAdResponse)
                }
            }
        }
    }

    override fun onAdOpened() {
        (resolve(adapterRef, logger, "onAdOpened") as GoogleAdHolder?)?.let { adapter ->
            logger.debug { describeOpened() }
            // An open is reported to the show listener as a click followed by a show, in that
            // order; each step falls back to a log when no listener is set.
            if (adapter.showListener != null) adapter.showListener!!.onClicked() else
                logMissingListener(logger, "onClicked")
            if (adapter.showListener != null) adapter.showListener!!.onShowed() else
                logMissingListener(logger, "onShowed")
        }
    }

    /**
     * Message builders kept off the instance; they are passed as lazy lambdas, so they only run if
     * the logger evaluates them.
     */
    companion object {
        private fun describeLoadFailure(error: LoadAdError, listener: GoogleAdListener): String {
            return error.describeLoadFailure(listener.config)
        }

        private fun describeClosed(): String {
            return "onAdClosed"
        }

        private fun describeBlock(adInfo: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo): String {
            return "onAdBlocked for adUnit: ${adInfo.adUnitId}. Info: $blockedInfo"
        }

        private fun describeImpression(): String {
            return "onAdImpression"
        }

        private fun describeOpened(): String {
            return "onAdOpened"
        }

        private fun describeResponse(adapter: GoogleAdHolder): String {
            return adapter.adView?.responseInfo.describeLoadedResponse()
        }
    }
}
