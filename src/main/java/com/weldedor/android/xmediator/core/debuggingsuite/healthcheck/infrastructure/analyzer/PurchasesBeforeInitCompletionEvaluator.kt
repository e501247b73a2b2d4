/*
 * Flags purchases tracked before the SDK's first init completion and reports them as one critical
 * health-check issue. Events are scanned in list order, so an init completion only affects
 * purchases that come after it in the list or in later calls. The first init time is remembered on
 * the instance, and purchases are grouped by identifier so each evidence entry carries a count.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.InitCompletedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.PurchaseTrackedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

class PurchasesBeforeInitCompletionEvaluator : CheckEvaluator {

    companion object;

    /**
     * One entry per purchase key: the price comes from the first purchase seen with that key,
     * count grows with each repeat, and firstSeen holds the smallest timestamp.
     */
    data class Violation(
        val identifier: String,
        val price: String,
        val count: Int,
        val firstSeen: Long
    )

    override val id = "purchases_before_init_completion"

    // Timestamp of the first init completion seen; kept across evaluations.
    private var initCompletedAt: Long? = null

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        val violations = mutableMapOf<String, Violation>()

        for (event in events) {
            when (event) {
                is InitCompletedEvent -> {
                    // Only the first init completion sets the cutoff; later ones are ignored, so
                    // the cutoff never moves once set.
                    if (initCompletedAt == null) initCompletedAt = event.timestamp
                }
                is PurchaseTrackedEvent -> {
                    // Until an init is seen, every purchase counts as early; a purchase stamped
                    // exactly at init time is not flagged (init at 1000: purchase at 999 flagged,
                    // at 1000 not).
                    val isBefore = initCompletedAt?.let { event.timestamp < it } ?: true
                    if (isBefore) {
                        // The key falls back from sku to name to "unknown", so purchases with
                        // neither share a single entry.
                        val key = event.sku ?: event.name ?: "unknown"
                        val price = event.price
                        // A repeated key keeps its original price: purchases of one sku at times
                        // 500 then 300 give count 2 and firstSeen 300.
                        violations[key] = violations[key]?.let {
                            it.copy(count = it.count + 1, firstSeen = minOf(it.firstSeen, event.timestamp))
                        } ?: Violation(key, price, 1, event.timestamp)
                    }
                }

                else -> {}
            }
        }

        // Returning null means the check passed.
        if (violations.isEmpty()) return null

        // Evidence is ordered by each purchase's earliest early timestamp.
        return HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.CRITICAL,
            title = "Purchase Tracked Before Initialization",
            description = "Avoid tracking purchases before SDK initialization. Wait for init completion to assure purchases are correctly attributed to the correct user.",
            evidence = violations.values.sortedBy { it.firstSeen }.map { violation ->
                HealthCheckIssueEvidence(
                    count = violation.count,
                    info = buildMap {
                        put("purchase", violation.identifier)
                        put("price", violation.price)
                    }
                )
            }
        )
    }
}
