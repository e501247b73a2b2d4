package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.AdapterAlreadyInitializedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

/**
 * Evaluator that detects adapters that were initialized outside of XMediator's initialization flow.
 *
 * Mediation/network adapters initialized before XMediator's initialization can cause
 * undefined behavior.
 *
 * ## Detection Logic
 *
 * This evaluator flags an adapter as a violation when:
 * - The adapter was already initialized when XMediator attempted to initialize it
 * - The evaluator has seen an adapter_already_initialized event for that adapter
 *
 * ## Remediation
 *
 * Avoid initializing mediation SDKs directly in your app. Let XMediator handle
 * the initialization of these SDKs as needed.
 */
class ExternallyInitializedAdapterEvaluator : CheckEvaluator {
    override val id: String
        get() = "adapter_externally_initialized"

    /**
     * One record per adapter name, folding repeated reports into a count and the earliest
     * timestamp seen.
     */
    private data class AdapterViolation(val name: String, val count: Int, val firstSeen: Long)

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        /**
         * Built fresh on each call, so counts cover only the events passed in and nothing carries
         * over between evaluations.
         */
        val violations = mutableMapOf<String, AdapterViolation>()

        for (event in events) {
            if (event is AdapterAlreadyInitializedEvent) {
                val existing = violations[event.name]
                if (existing == null) {
                    violations[event.name] = AdapterViolation(
                        name = event.name,
                        count = 1,
                        firstSeen = event.timestamp,
                    )
                } else {
                    // Events need not arrive in time order, so firstSeen takes the minimum; for
                    // example timestamps 500 then 200 give count 2 and firstSeen 200.
                    violations[event.name] = existing.copy(
                        count = existing.count + 1,
                        firstSeen = minOf(existing.firstSeen, event.timestamp),
                    )
                }
            }
        }

        /**
         * No adapter reports means no issue is returned.
         */
        if (violations.isEmpty()) {
            return null
        }

        /**
         * Evidence is ordered by earliest sighting, and each entry also carries firstSeen in its
         * context.
         */
        return HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.CRITICAL,
            title = "Adapter Initialized Before XMediator",
            description = "One or more mediation/network adapters were initialized before XMediator's initialization. " +
                "This can cause undefined behavior and should be avoided. " +
                "Let XMediator initialize other mediation SDKs directly.",
            evidence = violations.values.sortedBy { it.firstSeen }.map { violation ->
                HealthCheckIssueEvidence(
                    count = violation.count,
                    info = mapOf("adapter" to violation.name, "firstSeen" to violation.firstSeen),
                )
            },
        )
    }
}
