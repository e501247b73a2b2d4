/*
 * Holds the size, retention and reporting settings for segmentation sessions, plus a shared
 * default instance.
 */
package com.weldedor.android.xmediator.core.internal

internal data class SegmentationSessionConfiguration(
    val maxRecords: Int,
    val maxRetentionTimeSeconds: Int,
    val reportTimeframesSeconds: List<Int>,
    val reportLastSessions: Int?,
    val intervalUpdateTimeMs: Long
) {
    companion object {
        /**
         * 7,776,000 seconds equals 90 days of retention, and 5000 ms is a five-second update
         * interval.
         */
        val DEFAULT = SegmentationSessionConfiguration(
            maxRecords = 3240,
            maxRetentionTimeSeconds = 7_776_000,
            reportTimeframesSeconds = emptyList(),
            reportLastSessions = null,
            intervalUpdateTimeMs = 5000L
        )
    }
}
