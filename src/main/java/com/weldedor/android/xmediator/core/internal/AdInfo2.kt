package com.weldedor.android.xmediator.core.internal

/** App status sent at init: visibility, ready network adapters, app memory and the last exit reason. */
internal data class AdInfo2(
    val visibility: String,
    val loadedKeys: List<String>?,
    val memoryUsage: Int?,
    val memoryFreePercentage: Int?,
    val memoryMax: Int?,
    val exitKey: String?,
)
