package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/** What the server tells about how a waterfall was resolved: its `cache_reason`, when any. */
internal data class WaterfallInfo(@SerializedName("cache_reason") val cacheReason: String? = null)
