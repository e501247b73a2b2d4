/*
 * Builds a serializable snapshot of a health check state for sharing. from walks the values of the
 * state's issues map, turning each issue into an IssueShareInfo and each of its evidence entries
 * into an EvidenceShareInfo. The SerializedName annotations fix the JSON keys Gson writes, so
 * renaming the Kotlin properties does not change the output. Private constructors leave the from
 * factories as the only way to create these objects.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain

import com.google.gson.annotations.SerializedName
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

internal class HealthCheckShareInfo private constructor(
    @SerializedName("issues")
    val issues: List<IssueShareInfo>,
) {

    class IssueShareInfo private constructor(
        @SerializedName("id")
        val id: String,
        @SerializedName("title")
        val title: String,
        @SerializedName("description")
        val description: String,
        @SerializedName("severity")
        val severity: String,
        @SerializedName("evidence")
        val evidence: List<EvidenceShareInfo>,
    ) {

        companion object {
            /**
             * severity is stored by its enum constant name, so the shared text follows those
             * constant names.
             */
            fun from(issue: HealthCheckIssueState) = IssueShareInfo(
                issue.id,
                issue.title,
                issue.description,
                issue.severity.name,
                issue.evidence.map { EvidenceShareInfo.from(it) },
            )
        }
    }

    class EvidenceShareInfo private constructor(
        @SerializedName("count")
        val count: Int,
        @SerializedName("info")
        val info: Map<String, Any?>,
    ) {

        companion object {
            fun from(evidence: HealthCheckIssueEvidence) = EvidenceShareInfo(
                evidence.count,
                evidence.info,
            )
        }
    }

    companion object {
        /**
         * Issues come out in the iteration order of the state's issues map.
         */
        fun from(state: HealthCheckState) = HealthCheckShareInfo(
            state.issues.values.map { IssueShareInfo.from(it) },
        )
    }
}
