/*
 * Runs every configured evaluator over the same event list and gathers the issues they report,
 * logging the event and evaluator counts first.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.HealthCheckAnalyzer
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.report.healthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

class DefaultHealthCheckAnalyzer(
    private val evaluators: List<CheckEvaluator>,
) : HealthCheckAnalyzer {
    override fun analyze(events: List<HealthCheckEvent>): List<HealthCheckIssueState> {
        XMediatorLogger.info(tag = Category.healthCheck) { "Analyzing ${events.size} events with ${evaluators.size} evaluators" }
        // Results keep the evaluators' list order, and evaluators that return null are dropped. An
        // exception from any evaluator propagates and ends the whole analysis. Evaluators may keep
        // state between analyze calls.
        return evaluators.mapNotNull { it.evaluate(events) }
    }
}
