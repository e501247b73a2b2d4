/*
 * Warns when the publisher calls load more than once for the same placement and ad type through
 * the simplified SDK interface. Only interstitial, rewarded and app-open load requests count, and
 * the whole check is off unless a global toggle enables it. Requests are tallied per placement and
 * ad type, and each pair with more than one request becomes an evidence entry.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.LoadRequestedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

class SingleLoadForSimplifiedAdsEvaluator : CheckEvaluator {

    companion object;

    /**
     * Tally key: the same placement under two ad types is counted as two separate entries.
     */
    data class Id(
        val placementId: String,
        val adType: AdType
    )

    override val id = "single_load_for_simplified_ads"

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        // With the toggle off, no issue is ever reported, whatever the events.
        if (!XMediatorToggles.isSingleLoadForSimplifiedAdsEvaluatorEnabled) return null

        // Despite the name, this maps each key to its number of load requests.
        val idSet = mutableMapOf<Id, Int>()
        events.filterIsInstance<LoadRequestedEvent>()
            .filter { event -> event.sdkInterface == SdkInterface.Simplified }
            .filter { event ->
                event.adType == AdType.INTERSTITIAL ||
                    event.adType == AdType.REWARDED ||
                    event.adType == AdType.APP_OPEN
            }
            .forEach { event ->
                val id = Id(
                    placementId = event.placementId,
                    adType = event.adType
                )
                idSet[id] = (idSet[id] ?: 0) + 1
            }

        // Only repeated loads count: two interstitial loads for placement "p1" give one evidence
        // entry with count 2, while a single load gives none.
        val issues = idSet.filter { (_, count) -> count > 1 }
        if (issues.isEmpty()) return null

        // Evidence follows the order in which each key first appeared, since both the tally map
        // and its filtered copy keep insertion order.
        return HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.WARNING,
            title = "Multiple load calls for simplified API",
            description = "The simplified API automatically manages ad loading for you. After an ad is closed, dismissed, or fails to show, the SDK will auto-load the next ad. Only the first manual load call is required, any other new call can cause redundant requests. Keep one publisher-initiated load per placement per app session.",
            evidence = issues
                .map { (id, count) ->
                    HealthCheckIssueEvidence(
                        count = count,
                        info = mapOf(
                            "placementId" to id.placementId,
                            "adType" to id.adType.longName
                        )
                    )
                }
        )
    }
}
