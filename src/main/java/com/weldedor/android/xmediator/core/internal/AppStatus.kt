package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/** Wire form of [AdInfo2]; the keys are the lowercased property keys the providers report. */
internal class AppStatus(
    @SerializedName("lifecycle_app_visibility") private val visibility: String,
    @SerializedName("network_ready") private val loadedKeys: List<String>?,
    @SerializedName("memory_app_usage") private val memoryUsage: Int?,
    @SerializedName("memory_app_free_percentage") private val memoryFreePercentage: Int?,
    @SerializedName("memory_app_max") private val memoryMax: Int?,
    @SerializedName("last_exit_reason") private val exitKey: String?,
)
