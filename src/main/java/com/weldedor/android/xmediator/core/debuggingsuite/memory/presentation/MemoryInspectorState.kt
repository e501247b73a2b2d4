/*
 * Holds what the memory inspector renders as one immutable state: current readings, running
 * aggregates and chart series, plus the point and range types the charts use. Every field except
 * disabled has a zero or empty default, so a blank state needs only that flag.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.memory.presentation

import com.weldedor.android.xmediator.core.internal.MemoryPssSnapshot

/**
 * What the memory inspector shows: the latest readings (MB and percent), aggregates over the
 * retained samples, and the chart series narrowed to [chartRange]. [disabled] while the monitor is
 * stopped.
 */
internal data class MemoryInspectorState(
    val disabled: Boolean,
    val heapUsed: Long = 0L,
    val heapMax: Long = 0L,
    val heapUsedPercent: Double = 0.0,
    val heapAllocated: Long = 0L,
    val nativeHeap: Long = 0L,
    val nativeHeapSize: Long = 0L,
    val sysAvailRam: Long = 0L,
    val sysTotalRam: Long = 0L,
    val sysAvailPercent: Double = 0.0,
    val sysThreshold: Long = 0L,
    val sysLowMemory: Boolean = false,
    val sysIsLowRamDevice: Boolean = false,
    val sysMemoryClass: Int = 0,
    val sysLargeMemoryClass: Int = 0,
    val deviceRamTier: String = "unknown",
    val lastPss: MemoryPssSnapshot? = null,
    val maxDalvik: Long = 0L,
    val lastSampleUptime: Long = 0L,
    val sampleCount: Long = 0L,
    val heapUsedDeltaSinceInit: Long = 0L,
    val peakHeapUsed: Long = 0L,
    val nativeHeapDeltaSinceInit: Long = 0L,
    val peakNativeHeap: Long = 0L,
    val minAvailPercent: Double = 0.0,
    val trimCount: Int = 0,
    val chartRange: MemoryChartRange = MemoryChartRange.ALL,
    val heapUsedSeries: List<MemoryChartPoint> = emptyList(),
    val heapSeries: List<MemoryChartPoint> = emptyList(),
    val availPercentSeries: List<MemoryChartPoint> = emptyList(),
    val pssTotalSeries: List<MemoryChartPoint> = emptyList(),
    val dalvikSeries: List<MemoryChartPoint> = emptyList(),
    val trimMarkers: List<MemoryTrimMarker> = emptyList(),
)

/** One point of a memory chart: the sample's time since the monitor started and its value. */
internal data class MemoryChartPoint(val uptimeMillis: Long, val value: Double) {
    /**
     * Lets readings stored as Long become chart points directly: 512L becomes 512.0.
     */
    constructor(uptimeMillis: Long, value: Long) : this(uptimeMillis, value.toDouble())
}

/** The time window the memory charts show, back from the latest sample. */
internal enum class MemoryChartRange(val durationMillis: Long) {
    /**
     * The largest Long, so no sample can be older than this window.
     */
    ALL(Long.MAX_VALUE),
}
