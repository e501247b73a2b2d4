/*
 * Estimates a banner view's eCPM from its response info by trying bidding, then waterfall, then
 * adapter estimates, with the first non-null one winning. The time taken is logged, and an
 * exception becomes a logged warning and a null result.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.google.android.gms.ads.AdView

internal class BannerEcpmEstimator(
    private val calculator: AdFetcher,
    private val bannerView: AdView?,
) {
    fun estimate(): EcpmEstimate? {
        return try {
            val begin = System.currentTimeMillis()
            calculator.logger.debug { logStartMessage }

            // A null view, or a view with no response info, skips every source and yields null
            // without throwing.
            val estimation = bannerView?.responseInfo?.let {
                calculator.estimateFromBidding(it)
                    ?: calculator.estimateFromWaterfall(it)
                    ?: calculator.estimateFromAdapters(it)
            }

            val end = System.currentTimeMillis()
            calculator.logger.debug { ecpmResultMessage(estimation, end - begin) }
            estimation
        } catch (e: Exception) {
            calculator.logger.warning { estimationErrorMessage(bannerView, e) }
            null
        }
    }

    private companion object {
        val logStartMessage: String
            get() = "Starting calculation of ecpm:"

        fun ecpmResultMessage(estimation: EcpmEstimate?, timeMs: Long) =
            "Ecpm is: $estimation. Operation took $timeMs ms."

        /**
         * The view may be null here, so the class name in the message prints as null in that case.
         */
        fun estimationErrorMessage(ad: AdView?, e: Exception) =
            "Could not estimate ecpm. Banner class is: ${ad?.let { it::class.java.name }}. Error: ${e.message}"
    }
}
