/*
 * Maps one aggregated session-stats row into a SessionStatsReport. Counts, eCPM sums, closes and
 * durations are kept in separate fields for each ad type. toSessionStatsReport copies the session
 * totals, and createAdTypeStats regroups the rest into one AdTypeStats per AdType through
 * adTypeStatsFor.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.internal.AdTypeStats
import com.weldedor.android.xmediator.core.internal.SessionStatsReport

internal data class SessionStatsReportEntity(
    val sessionCount: Int,
    val activeTime: Long,
    val totalTime: Long,
    val bannerImpressions: Int,
    val interstitialImpressions: Int,
    val rewardedImpressions: Int,
    val appOpenImpressions: Int,
    val nativeImpressions: Int,
    val sumBannerEcpm: Double,
    val sumInterstitialEcpm: Double,
    val sumRewardedEcpm: Double,
    val sumAppOpenEcpm: Double,
    val sumNativeEcpm: Double,
    val interstitialCloses: Int,
    val rewardedCloses: Int,
    val appOpenCloses: Int,
    val sumInterstitialDuration: Long,
    val sumRewardedDuration: Long,
    val sumAppOpenDuration: Long
) {
    fun toSessionStatsReport(): SessionStatsReport {
        return SessionStatsReport(
            sessionCount,
            activeTime,
            totalTime,
            createAdTypeStats()
        )
    }

    /**
     * associateWith walks AdType.entries in declaration order, so the map has a key for every
     * constant, even one with zero impressions.
     */
    private fun createAdTypeStats(): Map<AdType, AdTypeStats> {
        return AdType.entries.associateWith { adType -> adTypeStatsFor(adType) }
    }

    // Arguments: impressions, summed eCPM, closes, summed duration
    private fun adTypeStatsFor(adType: AdType): AdTypeStats {
        // The when has no else branch, so a new AdType constant will not compile until it gets a
        // branch here.
        return when (adType) {
            // Banner has no close or duration fields, so those two arguments are null rather than
            // 0.
            AdType.BANNER -> AdTypeStats(
                bannerImpressions,
                sumBannerEcpm,
                null,
                null
            )

            // Sums are passed unchanged and nothing is divided here; for example, 0 impressions
            // with sum 0.0 yields AdTypeStats(0, 0.0, closes, duration) without dividing by zero.
            AdType.INTERSTITIAL -> AdTypeStats(
                interstitialImpressions,
                sumInterstitialEcpm,
                interstitialCloses,
                sumInterstitialDuration
            )

            AdType.REWARDED -> AdTypeStats(
                rewardedImpressions,
                sumRewardedEcpm,
                rewardedCloses,
                sumRewardedDuration
            )

            AdType.APP_OPEN -> AdTypeStats(
                appOpenImpressions,
                sumAppOpenEcpm,
                appOpenCloses,
                sumAppOpenDuration
            )

            // Native, like banner, has no close or duration fields, so both stay null.
            AdType.NATIVE -> AdTypeStats(
                nativeImpressions,
                sumNativeEcpm,
                null,
                null
            )
        }
    }
}
