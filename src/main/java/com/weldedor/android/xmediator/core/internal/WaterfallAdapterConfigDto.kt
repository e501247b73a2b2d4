/*
 * Gson-deserialized waterfall adapter entry. toConfiguration turns it into a
 * WaterfallAdapterConfiguration, deriving typed flags from params and converting the mode string
 * and timeout.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal data class WaterfallAdapterConfigDto(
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
    fun toConfiguration(): WaterfallAdapterConfiguration {
        val mediahKey = MediationKey.parse(params["med_key"])

        // The flag is true only when the value's text equals "true", ignoring case; a missing or
        // other value gives false.
        val reportSubNetwork = params["report_sub_network"]?.toString()?.toBoolean() ?: false
        val enableAutoRefresh = params["enable_autorefresh"]?.toString()?.toBoolean() ?: false
        // A null or blank mode means MEDIATION. Any other mode must equal some AdFormatType value
        // exactly, or error throws IllegalStateException.
        val parsedMode = if (mode.isNullOrBlank()) {
            AdFormatType.MEDIATION
        } else {
            AdFormatType.entries.firstOrNull { it.value == mode }
                ?: error("Unknown Mode: $mode")
        }

        // timeout is read as milliseconds, so 3000 becomes 3 seconds; a missing cb flag becomes
        // false.
        return WaterfallAdapterConfiguration(
            id = id,
            name = name,
            classname = classname,
            mediationKey = mediahKey,
            reportSubNetwork = reportSubNetwork,
            enableAutoRefresh = enableAutoRefresh,
            params = params,
            ecpm = ecpm,
            timeout = timeout.toDuration(DurationUnit.MILLISECONDS),
            confidence = confidence,
            notifyParams = notifyParams,
            mode = parsedMode,
            priority = priority,
            cacheableFlag = cacheable ?: false
        )
    }
}
