package com.weldedor.android.xmediator.core.internal

/** Refill metric keys that SessionMetricsCollector sends in lower case. */
internal enum class ParamKey { ROUND_TRIP_LATENCY, SESSION_ID }
