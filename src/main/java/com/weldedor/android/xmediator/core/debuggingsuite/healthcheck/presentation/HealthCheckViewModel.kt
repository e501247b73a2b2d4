/*
 * Turns the health-check service's state stream into data for a debugging screen: a count summary
 * per severity, three collapsible issue sections, share payloads and auto-badge settings. The
 * uiState combines each service state with a local map of which sections are expanded, so tapping
 * a section re-emits sections without a new service state. Badge toggles and shares run on the
 * owned scope, which onCleared cancels. Evidence entries become typed UI items depending on which
 * info key they carry, checked in a fixed order.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.HealthCheckShareInfo
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.service.HealthCheckService
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.EvidenceItem
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.HealthCheckSummaryUi
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.HealthCheckUiState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.IssueSection
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model.SdkIssue
import com.weldedor.android.xmediator.core.internal.DefaultsHolder
import com.weldedor.android.xmediator.core.internal.DispatcherHolder
import com.weldedor.android.xmediator.core.internal.MediationKey
import com.weldedor.android.xmediator.core.internal.NetworkMapping
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.Locale

internal class HealthCheckViewModel(
    private val healthCheckService: HealthCheckService,
    private val scope: CoroutineScope = CoroutineScope(DispatcherHolder.io()),
) : HealthCheckContract {
    /**
     * Counts issues per severity in each Ready state, while InitFailed maps to a summary with no
     * counts. Example: severities CRITICAL, CRITICAL, INFO give high 2, mid 0, low 1.
     */
    override val healthCheckSummary = healthCheckService.observeState().map { state ->
        when (state) {
            is HealthCheckState.InitFailed -> HealthCheckSummaryUi.InitFailed
            is HealthCheckState.Ready -> HealthCheckSummaryUi.Success(
                highPriorityCount = state.issues.values.count { it.severity == HealthCheckIssueSeverity.CRITICAL },
                midPriorityCount = state.issues.values.count { it.severity == HealthCheckIssueSeverity.WARNING },
                lowPriorityCount = state.issues.values.count { it.severity == HealthCheckIssueSeverity.INFO },
            )
        }
    }

    /**
     * Holds an expanded flag for each section type. Every section starts expanded, and a missing
     * key is also read as expanded by onClicked and buildSection.
     */
    private val _sectionVisibility: MutableStateFlow<Map<IssueSection.Type, Boolean>> = MutableStateFlow(
        mapOf(
            IssueSection.Type.BLOCKING to true,
            IssueSection.Type.RECOMMENDED to true,
            IssueSection.Type.INFORMATIVE to true,
        ),
    )

    /**
     * Re-emits whenever either the service state or the visibility map changes. Combine waits for
     * one value from each, and the state flow supplies its value at once.
     */
    override val uiState: Flow<HealthCheckUiState> = combine(
        healthCheckService.observeState(),
        _sectionVisibility,
    ) { state, visibility ->
        buildIssueSections(state, visibility)
    }

    /**
     * No replay or buffer is set, so emit suspends until current collectors receive the payload. A
     * payload emitted while nobody collects is dropped.
     */
    private val _shareInfo = MutableSharedFlow<HealthCheckShareInfo>()
    override val shareInfo = _shareInfo.asSharedFlow()

    override val isHealthCheckEnabled = healthCheckService.isHealthCheckEnabled()

    override val isAutoBadgeOptionVisible: Flow<Boolean> = healthCheckService.isAutoBadgeOptionVisible()

    override val isAutoBadgeEnabledByUser: Flow<Boolean> = healthCheckService.isAutoBadgeEnabledByUser()

    /**
     * Maps an issue id to its documentation link pairs. An id with no entry gives an empty link
     * list.
     */
    private val remediationsById: Map<String, List<Pair<String, String>>> = emptyMap()

    override fun onAutoBadgeToggled(enabled: Boolean) {
        // Launches the suspending setter so the caller returns at once.
        scope.launch { healthCheckService.setAutoBadgeEnabledByUser(enabled) }
    }

    override fun onCleared() {
        // Cancelling the scope's job also cancels pending badge and share launches. Later launches
        // on this scope do not run.
        scope.cancel()
    }

    override fun onClicked(type: IssueSection.Type) {
        // Flips the flag for the tapped section in a copied map, so the state flow sees a new
        // value. A type absent from the map counts as expanded, so its first tap collapses it.
        // Example: BLOCKING true becomes false.
        _sectionVisibility.update { currentVisibility -> currentVisibility.toMutableMap().apply { this[type] = !(this[type] ?: true) } }
    }

    override fun onShareClicked() {
        // Takes one snapshot with first() instead of collecting, so the payload reflects the state
        // at the moment of the tap.
        scope.launch { _shareInfo.emit(HealthCheckShareInfo.from(healthCheckService.observeState().first())) }
    }

    private fun buildIssueSections(
        state: HealthCheckState,
        visibility: Map<IssueSection.Type, Boolean>,
    ): HealthCheckUiState {
        // A failed init skips section building entirely.
        if (state is HealthCheckState.InitFailed) return HealthCheckUiState.initFailed()

        val issues = state.issues.values
        val issuesBySeverity = issues.groupBy { it.severity }
        // Sections are always built in CRITICAL, WARNING, INFO order. A severity with no issues
        // gets a null list, which buildSection turns into an empty section.
        return HealthCheckUiState(
            buildSection(
                severity = HealthCheckIssueSeverity.CRITICAL,
                issues = issuesBySeverity[HealthCheckIssueSeverity.CRITICAL],
                visibility = visibility,
            ),
            buildSection(
                severity = HealthCheckIssueSeverity.WARNING,
                issues = issuesBySeverity[HealthCheckIssueSeverity.WARNING],
                visibility = visibility,
            ),
            buildSection(
                severity = HealthCheckIssueSeverity.INFO,
                issues = issuesBySeverity[HealthCheckIssueSeverity.INFO],
                visibility = visibility,
            ),
        )
    }

    private fun buildSection(
        severity: HealthCheckIssueSeverity,
        issues: List<HealthCheckIssueState>?,
        visibility: Map<IssueSection.Type, Boolean>,
    ): IssueSection {
        // The when has no else branch, so a new severity value needs a case here before this
        // compiles.
        val type = when (severity) {
            HealthCheckIssueSeverity.CRITICAL -> IssueSection.Type.BLOCKING
            HealthCheckIssueSeverity.WARNING -> IssueSection.Type.RECOMMENDED
            HealthCheckIssueSeverity.INFO -> IssueSection.Type.INFORMATIVE
        }
        // Each issue's evidence is converted item by item, and its links come from
        // remediationsById by issue id.
        return IssueSection(
            type = type,
            issues = issues?.map { issue ->
                SdkIssue(
                    title = issue.title,
                    detail = issue.description,
                    evidenceItems = issue.evidence.map { evidence -> evidence.toEvidenceItem() },
                    documentationLinks = remediationsById[issue.id].orEmpty(),
                    severity = issue.severity,
                )
            }.orEmpty(),
            expanded = visibility[type] ?: true,
        )
    }

    /**
     * Picks the evidence kind from the first key present in the order adapter, adType, event,
     * purchase, then userId or customProperties. Info holding both adapter and event becomes an
     * adapter item, and info with none of these keys gives a generic item carrying only the count.
     */
    private fun HealthCheckIssueEvidence.toEvidenceItem(): EvidenceItem {
        val model = this
        return when {
            // The adapter value is lowercased with the English locale and matched against the
            // known mediation keys. On a match, the name comes from the defaults entry if it is a
            // NetworkMapping, otherwise from a new NetworkMapping for that key. With no match, the
            // raw value such as "ABC" is shown unchanged.
            model.info["adapter"] != null -> EvidenceItem.AdapterEvidenceItem(
                model.count,
                model.info["adapter"].toString().let { adapterKey ->
                    MediationKey.all.firstOrNull { it.key == adapterKey.lowercase(Locale.ENGLISH) }
                        ?.let { (DefaultsHolder.defaults[it.key] as? NetworkMapping)?.name ?: NetworkMapping(it.key, emptyMap()).name }
                        ?: adapterKey
                },
            )

            model.info["adType"] != null -> EvidenceItem.AdTypeEvidenceItem(
                model.count,
                model.info["adType"].toString(),
                model.info["placementId"]?.toString(),
            )

            // Properties are flattened into "key=value" pairs joined by the default ", "
            // separator, so {a=1, b=2} gives "a=1, b=2". A properties value that is not a map
            // yields null.
            model.info["event"] != null -> EvidenceItem.EventEvidenceItem(
                model.count,
                model.info["event"].toString(),
                (model.info["properties"] as? Map<*, *>)?.entries?.joinToString { (key, value) -> "$key=$value" },
            )

            model.info["purchase"] != null -> EvidenceItem.PurchaseEvidenceItem(
                model.count,
                model.info["purchase"].toString(),
                model.info["price"]?.toString(),
            )

            // Either a userId or a map of customProperties selects this kind. A customProperties
            // value that is not a map does not count.
            model.info["userId"] != null || model.info["customProperties"] is Map<*, *> -> EvidenceItem.UserPropertiesEvidenceItem(
                model.count,
                model.info["userId"]?.toString(),
                (model.info["customProperties"] as? Map<*, *>)?.entries?.joinToString { (key, value) -> "$key=$value" },
            )

            else -> EvidenceItem.GenericEvidenceItem(
                model.count,
            )
        }
    }
}
