/*
 * Reports when the SDK was started with test or verbose flags, rating the severity by whether the
 * build is debug or release. Only the latest init-start event is examined, and the build checker
 * is asked for the environment only once a flag is found. The evidence records the environment's
 * name plus one entry per enabled flag.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.BuildChecker
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.BuildEnvironment
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.InitStartedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

/**
 * Supplies the build environment; it is queried at most once per evaluation.
 */
class UnsafeBuildEvaluator(
    private val buildChecker: BuildChecker
) : CheckEvaluator {

    companion object;

    override val id = "build_with_debug_flags"

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        // If init started more than once, only the last event's flags count; with no init event
        // there is nothing to report.
        val initEvent = events
            .filterIsInstance<InitStartedEvent>()
            .lastOrNull() ?: return null

        val isTestEnabled = initEvent.test
        val isVerboseEnabled = initEvent.verbose

        // With both flags off, the build checker is never consulted.
        if (!isTestEnabled && !isVerboseEnabled) {
            return null
        }

        val buildEnvironment = buildChecker.getEnvironment()

        // The flag phrase is reused in the title and description, e.g. "Release Build with test
        // and verbose flags".
        val flagsMsg = when {
            isTestEnabled && isVerboseEnabled -> "test and verbose flags"
            isTestEnabled -> "test flag"
            isVerboseEnabled -> "verbose flag"
            else -> "no flag"
        }

        // Example: a release build with only test on gives environment RELEASE and flag_test
        // enabled, with no flag_verbose key.
        val tags = mutableMapOf("environment" to buildEnvironment.name)
        if (isTestEnabled) tags["flag_test"] = "enabled"
        if (isVerboseEnabled) tags["flag_verbose"] = "enabled"

        // Handles exactly the two environments DEBUG and RELEASE, with no fallback branch.
        return when (buildEnvironment) {
            // A debug build is always INFO, whichever flags are on.
            BuildEnvironment.DEBUG -> {
                HealthCheckIssueState(
                    id = id,
                    severity = HealthCheckIssueSeverity.INFO,
                    title = "Build with $flagsMsg",
                    description = "Debug build running with $flagsMsg enabled. Remember to disable before store submission.",
                    evidence = listOf(
                        HealthCheckIssueEvidence(
                            count = 1,
                            info = tags
                        )
                    )
                )
            }
            BuildEnvironment.RELEASE -> {
                // In a release build the test flag dominates: test alone or with verbose gives
                // CRITICAL, verbose alone gives WARNING.
                val severity = if (isTestEnabled) {
                    HealthCheckIssueSeverity.CRITICAL
                } else {
                    HealthCheckIssueSeverity.WARNING
                }

                HealthCheckIssueState(
                    id = id,
                    severity = severity,
                    title = "Release Build with $flagsMsg",
                    description = "Build running with $flagsMsg enabled. Disable $flagsMsg before store submission.",
                    evidence = listOf(
                        HealthCheckIssueEvidence(
                            count = 1,
                            info = tags
                        )
                    )
                )
            }
        }
    }
}
