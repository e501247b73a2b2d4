package com.weldedor.android.xmediator.core.internal

/** Holds the round trip metric of the last request until the next request sends it as a header. */
internal interface MetricStore {
    /** Takes the held metric out of the store and returns its header value, or null when none is held. */
    fun consumeAndConvertToHeader(): String?
    fun put(metric: RoundTripMetric)
}
