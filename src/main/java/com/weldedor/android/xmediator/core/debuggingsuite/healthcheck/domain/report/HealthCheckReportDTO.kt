/*
 * Serialized shape of a health check report; Gson writes each field under its annotated snake_case
 * name, so the state appears as gate_state.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.report

import com.google.gson.annotations.SerializedName

internal data class HealthCheckReportDTO(
    @SerializedName("gate_state")
    val gateState: String,
    @SerializedName("generated_at")
    val generatedAt: Long,
    @SerializedName("issues")
    val issues: List<HealthCheckIssueStateDTO>,
)
