package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName
import kotlin.time.DurationUnit
import kotlin.time.toDuration

data class WaterfallAdapterConfigurationDTO(
    @SerializedName("id")
    var id: String,

    @SerializedName("name")
    var name: String,

    @SerializedName("classname")
    var classname: String,

    @SerializedName("params")
    var params: Map<String, Any>,

    @SerializedName("ecpm")
    var ecpm: Float,

    @SerializedName("timeout")
    var timeout: Long,

    @SerializedName("confidence")
    var confidence: Int,

    @SerializedName("notify_params")
    var notifyParams: Map<String, Any>?,

    @SerializedName("mode")
    var mode: String?,

    @SerializedName("priority")
    var priority: Int,

    @SerializedName("cb")
    var cacheable: Boolean?
) {
    /**
     * Throws on an unknown non-blank mode; a null or blank mode means MEDIATION.
     */
    fun toConfiguration(): WaterfallInstance {
        val mediahKey = MediationKeyParser.parse(params["med_key"])

        // Flags accept any value whose string form is "true", ignoring case; a missing or other
        // value means false.
        val reportSubNetwork = params["report_sub_network"]?.toString()?.toBoolean() ?: false
        val enableAutoRefresh = params["enable_autorefresh"]?.toString()?.toBoolean() ?: false
        val parsedMode = if (mode.isNullOrBlank()) {
            AdFormatType.MEDIATION
        } else {
            AdFormatType.entries.firstOrNull { it.value == mode }
                ?: error("Unknown Mode: $mode")
        }

        return WaterfallInstance(
            adapterId = id,
            name = name,
            className = classname,
            mediationKey = mediahKey,
            reportSubnetwork = reportSubNetwork,
            enableAutoRefresh = enableAutoRefresh,
            params = params,
            minimumEcpm = ecpm,
            loaderTimeout = timeout.toDuration(DurationUnit.MILLISECONDS),
            confidence = confidence,
            notifyParams = notifyParams,
            mode = parsedMode,
            priority = priority,
            noCacheable = cacheable ?: false
        )
    }
}
