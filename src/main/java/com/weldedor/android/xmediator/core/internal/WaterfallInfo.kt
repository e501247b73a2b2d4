package com.weldedor.android.xmediator.core.internal

/** What the server tells about how a waterfall was resolved: its `cache_reason`, when any. */
internal data class WaterfallInfo(val cacheReason: String? = null)
