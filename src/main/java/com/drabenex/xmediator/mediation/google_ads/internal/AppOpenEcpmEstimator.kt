/*
 * Estimates the eCPM of a loaded app-open ad by asking the shared AdFetcher for a bidding
 * estimate, then a waterfall one, then an adapter one, all from the ad's response info. It returns
 * the first that is not null and logs how long this took, while any exception is logged as a
 * warning and turned into null.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.google.android.gms.ads.appopen.AppOpenAd

internal class AppOpenEcpmEstimator(
    private val calculator: AdFetcher,
    private val appOpenAd: AppOpenAd,
) {
    fun estimate(): EcpmEstimate? {
        return try {
            val begin = System.currentTimeMillis()
            calculator.logger.debug { logStartMessage }
            // The elvis chain stops at the first non-null result, so when bidding yields an
            // estimate the waterfall and adapter sources are never queried.
            val estimation = calculator.estimateFromBidding(appOpenAd.responseInfo)
                ?: calculator.estimateFromWaterfall(appOpenAd.responseInfo)
                ?: calculator.estimateFromAdapters(appOpenAd.responseInfo)

            val end = System.currentTimeMillis()
            calculator.logger.debug { ecpmResultMessage(estimation, end - begin) }
            estimation
        } catch (e: Exception) {
            calculator.logger.warning { estimationErrorMessage(appOpenAd, e) }
            null
        }
    }

    private companion object {
        private val logStartMessage: String
            get() = "Starting calculation of ecpm:"

        private fun ecpmResultMessage(estimation: EcpmEstimate?, timeMs: Long) =
            "Ecpm is: $estimation. Operation took $timeMs ms."

        private fun estimationErrorMessage(ad: AppOpenAd, e: Exception) =
            "Could not estimate ecpm. AppOpen class is: ${ad::class.java.name}. Error: ${e.message}"
    }
}
