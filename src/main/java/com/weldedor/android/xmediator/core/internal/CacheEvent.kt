package com.weldedor.android.xmediator.core.internal

/** What happened to an ad of a format's repository cache. */
internal enum class CacheEvent { POPPED, EXPIRED, SIZE_LIMIT_EVICTION, CONSUME, IMPRESSION, COMPLETE }
