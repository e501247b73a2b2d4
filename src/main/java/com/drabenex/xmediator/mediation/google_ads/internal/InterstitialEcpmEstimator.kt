/*
 * Estimates a loaded interstitial's eCPM by trying, in order, bidding, waterfall, an
 * interstitial-specific estimate and adapter estimates, and returns the first non-null one. The
 * elapsed time is logged, and any exception is logged as a warning and becomes null.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.google.android.gms.ads.interstitial.InterstitialAd

internal class InterstitialEcpmEstimator(
    private val calculator: AdFetcher,
    private val interstitialAd: InterstitialAd,
) {
    fun estimate(): EcpmEstimate? {
        return try {
            val begin = System.currentTimeMillis()
            calculator.logger.debug { logStartMessage }
            // The interstitial-specific estimate is used only when both response-info sources
            // return null, and adapter estimates are used only when it returns null too.
            val estimation = calculator.estimateFromBidding(interstitialAd.responseInfo)
                ?: calculator.estimateFromWaterfall(interstitialAd.responseInfo)
                ?: calculator.estimateInterstitial(interstitialAd)
                ?: calculator.estimateFromAdapters(interstitialAd.responseInfo)

            val end = System.currentTimeMillis()
            // The time is a wall-clock difference, so a begin of 1000 and an end of 1042 logs 42
            // ms.
            calculator.logger.debug { ecpmResultMessage(estimation, end - begin) }
            estimation
        } catch (e: Exception) {
            calculator.logger.warning { estimationErrorMessage(interstitialAd, e) }
            null
        }
    }

    private companion object {
        val logStartMessage: String
            get() = "Starting calculation of ecpm:"

        fun ecpmResultMessage(estimation: EcpmEstimate?, timeMs: Long) =
            "Ecpm is: $estimation. Operation took $timeMs ms."

        fun estimationErrorMessage(ad: InterstitialAd, e: Exception) =
            "Could not estimate ecpm. Interstitial class is: ${ad::class.java.name}. Error: ${e.message}"
    }
}
