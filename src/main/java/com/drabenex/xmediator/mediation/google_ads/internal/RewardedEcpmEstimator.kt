/*
 * Estimates a loaded rewarded ad's eCPM by trying bidding, waterfall, a rewarded-specific estimate
 * and then adapter estimates in that order, and returns the first non-null result. The run time is
 * logged, and a thrown exception is logged as a warning and yields null.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.google.android.gms.ads.rewarded.RewardedAd

internal class RewardedEcpmEstimator(
    private val calculator: AdFetcher,
    private val rewardedAd: RewardedAd,
) {
    fun estimate(): EcpmEstimate? {
        return try {
            val begin = System.currentTimeMillis()
            calculator.logger.debug { logStartMessage }
            val estimation = calculator.estimateFromBidding(rewardedAd.responseInfo)
                ?: calculator.estimateFromWaterfall(rewardedAd.responseInfo)
                ?: calculator.estimateRewarded(rewardedAd)
                ?: calculator.estimateFromAdapters(rewardedAd.responseInfo)

            val end = System.currentTimeMillis()
            calculator.logger.debug { ecpmResultMessage(estimation, end - begin) }
            estimation
        } catch (e: Exception) {
            // Callers get null both here and when every source returned null, so they cannot tell
            // a failure from an empty result.
            calculator.logger.warning { estimationErrorMessage(rewardedAd, e) }
            null
        }
    }

    private companion object {
        val logStartMessage: String
            get() = "Starting calculation of ecpm:"

        fun ecpmResultMessage(estimation: EcpmEstimate?, timeMs: Long) =
            "Ecpm is: $estimation. Operation took $timeMs ms."

        fun estimationErrorMessage(ad: RewardedAd, e: Exception) =
            "Could not estimate ecpm. Rewarded class is: ${ad::class.java.name}. Error: ${e.message}"
    }
}
