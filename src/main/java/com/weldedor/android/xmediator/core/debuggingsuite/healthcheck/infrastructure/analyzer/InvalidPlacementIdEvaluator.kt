/*
 * Scans health-check events for ad calls (create, load, isReady, show) whose placement ID exactly
 * equals a fixed placeholder string, and reports all hits as one CRITICAL issue. evaluate walks
 * the events once and hands each match to recordViolation, which tallies it in a map local to that
 * call. Each tally then becomes one evidence entry, so nothing carries over between evaluate
 * calls.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.AdCreatedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.AdShownEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.IsReadyCheckedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.LoadRequestedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

/**
 * Checks for invalid placement IDs by scanning known placeholder values in health check events.
 * Produces CRITICAL issue when placement ID equals any known placeholder.
 */
class InvalidPlacementIdEvaluator : CheckEvaluator {
    override val id: String = "invalid_placement_id"

    /**
     * Matching uses Set.contains, so it is exact and case-sensitive: "[android_banner_id]" is not
     * flagged.
     */
    private val placeholderPlacementIds = setOf(
        "<placement-id>",
        "[IOS_BANNER_ID]",
        "[ANDROID_BANNER_ID]",
        "[IOS_INTERSTITIAL_ID]",
        "[ANDROID_INTERSTITIAL_ID]",
        "[IOS_REWARDED_ID]",
        "[ANDROID_REWARDED_ID]",
        "[IOS_APP_OPEN_ID]",
        "[ANDROID_APP_OPEN_ID]",
        "[IOS_NATIVE_ID]",
        "[ANDROID_NATIVE_ID]",
        "",
    )

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        // A composite string key keeps one tally per (placement, ad type, call), so the same
        // placeholder used for both load and show yields two evidence entries.
        val violations = mutableMapOf<String, PlacementViolation>()

        events.forEach { event ->
            when (event) {
                is LoadRequestedEvent -> {
                    if (placeholderPlacementIds.contains(event.placementId)) {
                        recordViolation(violations, event.placementId, event.adType, "load")
                    }
                }
                is IsReadyCheckedEvent -> {
                    // isReady events may carry a null placement ID, and those are skipped rather
                    // than counted.
                    event.placementId?.let { placementId ->
                        if (placeholderPlacementIds.contains(placementId)) {
                            recordViolation(violations, placementId, event.adType, "isReady")
                        }
                    }
                }
                is AdShownEvent -> {
                    // Show events are handled the same way: a null placement ID is skipped.
                    event.placementId?.let { placementId ->
                        if (placeholderPlacementIds.contains(placementId)) {
                            recordViolation(violations, placementId, event.adType, "show")
                        }
                    }
                }
                is AdCreatedEvent -> {
                    if (placeholderPlacementIds.contains(event.placementId)) {
                        recordViolation(violations, event.placementId, event.adType, "create")
                    }
                }
                else -> { /* Ignore non-placement events */ }
            }
        }

        // With no matches the evaluator reports no issue at all, rather than an issue with empty
        // evidence.
        if (violations.isEmpty()) return null

        // mutableMapOf keeps insertion order, so evidence is listed in the order each combination
        // first appeared.
        val evidence = violations.values.map { v ->
            HealthCheckIssueEvidence(
                count = v.count,
                info = mapOf(
                    "placementId" to v.placementId,
                    "adType" to v.adType.longName,
                    "usedAt" to v.apiCall
                )
            )
        }

        return HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.CRITICAL,
            title = "Invalid Placement ID",
            description = "Use a real placementId to show/load an ad. Placeholder values prevent proper ad delivery.",
            evidence = evidence
        )
    }

    /**
     * Mutates the caller's map in place and returns nothing.
     */
    private fun recordViolation(
        violations: MutableMap<String, PlacementViolation>,
        placementId: String,
        adType: AdType,
        apiCall: String
    ) {
        // For example, placement "<placement-id>" on a load call gives "<placement-id>_X_load",
        // where X is the ad type's value.
        val key = "${placementId}_${adType.value}_$apiCall"
        val existing = violations[key]
        violations[key] = if (existing != null) {
            // PlacementViolation is immutable, so the entry is replaced by a copy. Three identical
            // load calls end with count 3.
            existing.copy(count = existing.count + 1)
        } else {
            PlacementViolation(placementId, adType, apiCall, 1)
        }
    }

    private data class PlacementViolation(
        val placementId: String,
        val adType: AdType,
        val apiCall: String,
        val count: Int
    )
}
