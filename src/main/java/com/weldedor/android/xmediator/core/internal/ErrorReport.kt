/*
 * Error record that Gson writes under the keys named in @SerializedName. Component, thread count,
 * message and fallback strategy may be null, and with default Gson settings null fields are left
 * out of the output.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class ErrorReport(
    @SerializedName("event_timestamp") private val timestamp: Long,
    @SerializedName("type") private val type: String,
    @SerializedName("component") private val component: String?,
    @SerializedName("thread_count") private val threadCount: Int?,
    @SerializedName("message") private val message: String?,
    @SerializedName("stacktrace") private val stacktrace: List<String>,
    @SerializedName("toggles") private val toggles: Set<String>,
    @SerializedName("fallback_strategy") private val fallbackStrategy: String?,
)
