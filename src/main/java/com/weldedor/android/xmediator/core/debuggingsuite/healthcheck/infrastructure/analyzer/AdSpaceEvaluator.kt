/*
 * Scans health-check events in order and reports shown ads that lack an ad space, or whose ad
 * space was never checked with isAdSpaceCapped. Each capped-check event adds its ad space to a set
 * kept on the instance, so a check recorded in an earlier evaluate call still covers later shows.
 * Shows are counted per (placementId, adType) pair. At most one report is returned, and the
 * missing-ad-space report takes precedence over the capping report.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.AdShownEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.IsAdSpaceCappedCheckedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

/**
 * Evaluates whether interstitial (including rewarded) and rewardedInterstitial ads specify an adSpace.
 * Check pacing rules with 'isAdSpaceCapped' before showing the ad.
 */
class AdSpaceEvaluator : CheckEvaluator {
    /**
     * This set grows across every evaluate call and is never cleared in this class, so it holds
     * each ad space this instance has ever seen checked.
     */
    private val cappedAdSpaces = mutableSetOf<String>()

    override val id: String
        get() = "ad_spaces"

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        // Create an AdSpaces report if the user has shown an ad without an ad space at least once.
        var adSpaceIssues: MutableMap<Id, Int>? = null

        // Create a Capping report if the user has shown an ad but not called isAdSpaceCapped
        var cappingIssues: MutableMap<Id, Int>? = null

        // Order matters: a show counts as capped only if its IsAdSpaceCappedCheckedEvent comes
        // earlier in the list or in an earlier call. For example, with events [capped "a", shown
        // "a" interstitial, shown "b" interstitial at placement p1], only (p1, interstitial) gets
        // a capping count of 1.
        events.forEach { event ->
            when (event) {
                is IsAdSpaceCappedCheckedEvent -> {
                    cappedAdSpaces.add(event.adSpace)
                }
                is AdShownEvent -> {
                    // Null and empty ad spaces are both treated as missing, for every ad type
                    // including banner and native; only the capping branch below excludes banner
                    // and native.
                    if (event.adSpace.isNullOrEmpty()) {
                        adSpaceIssues = adSpaceIssues ?: mutableMapOf()
                        // The map is a captured local var that is modified inside the lambda, so
                        // Kotlin cannot smart-cast it to non-null, and the !! is needed after the
                        // null-coalescing assignment.
                        adSpaceIssues!![Id(event.placementId, event.adType)] =
                            (adSpaceIssues!![Id(event.placementId, event.adType)] ?: 0) + 1
                    } else if (
                        !cappedAdSpaces.contains(event.adSpace) &&
                        event.adType != AdType.BANNER &&
                        event.adType != AdType.NATIVE
                    ) {
                        cappingIssues = cappingIssues ?: mutableMapOf()
                        cappingIssues!![Id(event.placementId, event.adType)] =
                            (cappingIssues!![Id(event.placementId, event.adType)] ?: 0) + 1
                    }
                }
                else -> Unit
            }
        }

        // Returning here drops any capping issues found in the same pass from this result.
        adSpaceIssues?.let { issues ->
            return HealthCheckIssueState(
                id = id,
                severity = HealthCheckIssueSeverity.INFO,
                title = "Ad Spaces",
                description = "Include an ad space when showing ads, you get to use `isAdSpaceCapped` to respect pacing.",
                evidence =
                    issues.map { (key, value) ->
                        HealthCheckIssueEvidence(
                            count = value,
                            info = mapOf("adType" to key.type.longName, "placementId" to (key.placement ?: "(null)")),
                        )
                    },
            )
        }

        cappingIssues?.let { issues ->
            return HealthCheckIssueState(
                id = "ad_spaces_capping",
                severity = HealthCheckIssueSeverity.INFO,
                title = "Capping",
                description = "Include an ad space when showing ads and rely on `isAdSpaceCapped` to respect pacing.",
                evidence =
                    issues.map { (key, value) ->
                        HealthCheckIssueEvidence(
                            count = value,
                            info = mapOf("adType" to key.type.longName, "placementId" to (key.placement ?: "(null)")),
                        )
                    },
            )
        }

        return null
    }

    /**
     * A null placementId is a valid key and appears as "(null)" in the evidence.
     */
    private data class Id(val placement: String?, val type: AdType)
}
