package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.AdOpportunityTrackedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.AdShownEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

/**
 * Evaluates whether all shown interstitial (including rewarded) and rewardedInterstitial ads
 * have been preceded by a 'trackAdOpportunity' call.
 */
class AdOpportunityTrackingEvaluator : CheckEvaluator {

    // Keep track of every combination of (adSpace, adType), the time when it was last tracked and the time of the ad show matched to that tracking.
    private val trackedSpaces = mutableMapOf<Id, AdSpaceData>()

    override val id: String
        get() = "ad_opportunity_tracking"

    /**
     * trackedSpaces outlives this call, so a tracking seen in an earlier evaluate can match a show
     * in a later one, while unmatchedAds starts empty each time. Events are read in list order, so
     * the list should be in time order.
     */
    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        // Count, per ad type, the shown ads that were not matched with a trackAdOpportunity call.
        val unmatchedAds = mutableMapOf<AdType, Int>()

        events.forEach { event ->
            when (event) {
                is AdOpportunityTrackedEvent -> {
                    // Ignore banner and native ads
                    if (event.adType == AdType.BANNER || event.adType == AdType.NATIVE) return@forEach

                    // Build combination (adSpace, adType)
                    val id = Id(adSpace = event.adSpace, adType = event.adType)

                    // A tracking with a timestamp at or before the stored one is dropped, so
                    // replaying the same events never resets a space that was already matched to a
                    // show.
                    val lastTrackedSpace = trackedSpaces[id]
                    if (lastTrackedSpace != null && event.timestamp <= lastTrackedSpace.lastTracked) {
                        return@forEach
                    }
                    // A newer tracking replaces the entry and clears lastShown, so the next show
                    // for this (adSpace, adType) counts as matched again.
                    trackedSpaces[id] = AdSpaceData(event.timestamp)
                }

                is AdShownEvent -> {
                    // Ignore banner and native ads
                    if (event.adType == AdType.BANNER || event.adType == AdType.NATIVE) return@forEach

                    // Build combination (adSpace, adType)
                    val id = Id(adSpace = event.adSpace, adType = event.adType)
                    val lastTrackedSpace = trackedSpaces[id]

                    // A show whose (adSpace, adType) was never tracked counts as unmatched. A null
                    // adSpace is a valid key of its own.
                    if (lastTrackedSpace == null) {
                        // There is no previous (adSpace, adType) combination.
                        unmatchedAds[event.adType] = unmatchedAds.getOrDefault(event.adType, 0) + 1
                        return@forEach
                    }

                    // Shows older than the last tracking are ignored.
                    if (event.timestamp < lastTrackedSpace.lastTracked) return@forEach

                    // Each tracking matches at most one show. With a tracking at 100, a show at
                    // 150 is matched and a second show at 200 counts as unmatched.
                    if (lastTrackedSpace.lastShown == null) {
                        // Mark that the (adSpace, adType) combination has been matched with a trackAdOpportunity call.
                        trackedSpaces[id] = lastTrackedSpace.copy(lastShown = event.timestamp)
                    } else {
                        unmatchedAds[event.adType] = unmatchedAds.getOrDefault(event.adType, 0) + 1
                        return@forEach
                    }
                }

                else -> Unit
            }
        }

        // No unmatched show means no issue. Evidence has one entry per ad type with its count.
        if (unmatchedAds.isEmpty()) return null

        return HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.INFO,
            title = "Ad Opportunity Tracking",
            description = "Call trackAdOpportunity when you would have shown an ad to have reliable and robust analytics data.",
            evidence = unmatchedAds.map { (key, value) ->
                HealthCheckIssueEvidence(
                    count = value,
                    info = mapOf("adType" to key.longName),
                )
            },
        )
    }

    /**
     * Id is the (adSpace, adType) pair that trackings and shows are matched on.
     */
    private data class Id(val adSpace: String?, val adType: AdType)
    /**
     * lastShown is null until a show at or after lastTracked has been matched.
     */
    private data class AdSpaceData(val lastTracked: Long, val lastShown: Long? = null)
}
