/*
 * Checks the consent setup, choosing one of two flows from the last InitStartedEvent. With CMP
 * automation on, it only verifies that a Google UMP provider class is on the classpath. Otherwise
 * it builds a consent snapshot at evaluation time and reports at most one issue, preferring the
 * GDPR warning over the Google Ads notice. All issues share the id privacy_gate_before_init.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.InitStartedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState
import com.weldedor.android.xmediator.core.internal.StatsCallback
import com.weldedor.android.xmediator.core.internal.ConsentSnapshotProvider

/**
 * By default googleChecker performs real classpath lookups; passing another GoogleChecker controls
 * the dependency results.
 */
internal class CMPEvaluator(
    private val cmpEnrichedConsentRepository: StatsCallback,
    private val googleChecker: GoogleChecker = DefaultGoogleChecker(),
) : CheckEvaluator {

    override val id: String
        get() = "privacy_gate_before_init"

    /**
     * Returns null when the list holds no InitStartedEvent, so nothing is reported before an init
     * has been recorded.
     */
    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        // The latest init event decides which flow is evaluated.
        val isCmpAutomationEnabled = events.filterIsInstance<InitStartedEvent>().lastOrNull()?.isCMPAutomationEnabled ?: return null

        if (isCmpAutomationEnabled) {
            if (googleChecker.hasCMPDependency()) return null
            return HealthCheckIssueState(
                id = id,
                severity = HealthCheckIssueSeverity.CRITICAL,
                title = "Google UMP is not present",
                description = "When selecting the cmpAutomationEnabled flow, you are required to provide the Google UMP SDK for us to use. Please add the dependency.",
            )
        }

        // If the constructor argument does not implement ConsentSnapshotProvider, this cast throws
        // ClassCastException, which propagates out of evaluate.
        val snapshot = (cmpEnrichedConsentRepository as ConsentSnapshotProvider).buildSnapshot()
        val googleAdsPresent = googleChecker.hasGoogleAdsDependency()

        // The warning applies only when gdprApplies equals 1 and both the TC and AC strings are
        // null. For example, gdprApplies 1 with a TC string set yields no warning, and evaluation
        // falls through to the Google check.
        val cmpConsentIssue: HealthCheckIssueState? =
            if (snapshot.cmpConsent.gdprApplies == 1 && snapshot.cmpConsent.tcString == null && snapshot.cmpConsent.additionalConsentString == null) {
                HealthCheckIssueState(
                    id = id,
                    severity = HealthCheckIssueSeverity.WARNING,
                    title = "CMP consent missing",
                    description = "You are running in a GDPR region but there is no CMP consent at the time of our init. CMP consent is recommended for better ad revenue and making sure all mediators work correctly.",
                    evidence = listOf(
                        HealthCheckIssueEvidence(
                            count = 1,
                            info = mapOf(
                                "TC string" to (snapshot.cmpConsent.tcString ?: "(missing)"),
                                "AC string" to (snapshot.cmpConsent.additionalConsentString ?: "(missing)"),
                            ),
                        ),
                    ),
                )
            } else {
                null
            }

        // The early return keeps the Google Ads check from running in the GDPR case, so only one
        // consent issue is ever returned.
        if (cmpConsentIssue != null) return cmpConsentIssue

        // Without the Google Ads adapter on the classpath, missing consent strings are not
        // reported outside the GDPR case.
        return if (googleAdsPresent) {
            // Unlike the GDPR check, this one also requires the US privacy string to be null and
            // ignores gdprApplies. For example, gdprApplies 0 with all three strings null gives
            // the INFO issue.
            val googleConsentIssue =
                if (snapshot.cmpConsent.tcString == null && snapshot.cmpConsent.additionalConsentString == null && snapshot.cmpConsent.usPrivacyString == null) {
                    HealthCheckIssueState(
                        id = id,
                        severity = HealthCheckIssueSeverity.INFO,
                        title = "CMP consent missing for Google Ads",
                        description = "Google Ads requires CMP consent to work correctly. Add CMP integration before calling the XMediator init. This check may fail if running in a non-CMP-relevant region; in that case, dismiss it or run in CMP-relevant region.",
                        evidence = listOf(
                            HealthCheckIssueEvidence(
                                count = 1,
                                info = mapOf(
                                    "TC string" to (snapshot.cmpConsent.tcString ?: "(missing)"),
                                    "AC string" to (snapshot.cmpConsent.additionalConsentString ?: "(missing)"),
                                    "US privacy string" to (snapshot.cmpConsent.usPrivacyString ?: "(missing)"),
                                    "Google dependency" to "detected",
                                ),
                            ),
                        ),
                    )
                } else {
                    null
                }

            googleConsentIssue
        } else {
            null
        }
    }
}
