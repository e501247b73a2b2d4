/*
 * The Gson shape of one reported issue. Severity becomes the lowercase enum name, and each
 * evidence zone flattens to a list of "key: value" strings.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.report

import com.google.gson.annotations.SerializedName
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

internal data class HealthCheckIssueStateDTO(
    @SerializedName("id") val id: String,
    @SerializedName("severity") val severity: String,
    @SerializedName("evidence") val evidence: List<List<String>>
) {
    /**
     * Example: a zone whose info holds key "network" with value "x" yields ["network: x"].
     */
    constructor(issue: HealthCheckIssueState) : this(
        id = issue.id,
        severity = issue.severity.name.lowercase(),
        evidence = issue.evidence.map { zone ->
            zone.info.map { (key, value) -> "$key: $value" }
        }
    )
}
