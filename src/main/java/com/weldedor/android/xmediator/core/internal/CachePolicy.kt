package com.weldedor.android.xmediator.core.internal

/**
 * Time spans, in hours, of the per-placement waterfall eCPM history: [windowSize] is how far back
 * the histogram reads, [bucketSize] how far back rows are kept when the history is trimmed.
 */
internal enum class CachePolicy(val windowSize: Int, val bucketSize: Int) {
    /** Four days both ways, the window of TimeWindows.fourDaysAgoToMillis. */
    DEFAULT(windowSize = 96, bucketSize = 96),
}
