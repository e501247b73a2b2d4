package com.weldedor.android.xmediator.core.debuggingsuite.memory.presentation

import com.weldedor.android.xmediator.core.internal.CacheEvent2
import com.weldedor.android.xmediator.core.internal.MemorySample
import com.weldedor.android.xmediator.core.internal.MemoryMonitorState
import com.weldedor.android.xmediator.core.internal.QueueReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Backs the memory inspector: a 1-second polling loop plus a [MemoryMonitorState] collector, feeding
 * a single [StateFlow] of [MemoryInspectorState].
 */
internal class MemoryInspectorViewModel(
    private val history: QueueReader,
    private val monitorStatus: StateFlow<MemoryMonitorState>,
    private val scope: CoroutineScope,
) {
    private val mutableState = MutableStateFlow(
        MemoryInspectorState(disabled = monitorStatus.value != MemoryMonitorState.RUNNING)
    )
    internal val state: StateFlow<MemoryInspectorState> = mutableState

    private var pollJob: Job? = null
    private var lastSampleTime = -1L
    private var chartRange: MemoryChartRange = MemoryChartRange.ALL

    fun startPolling() {
        // Calling this again while running is a no-op, so the loop and collector never run twice.
        if (pollJob?.isActive == true) return
        pollJob = scope.launch {
            // Child of the poll job, so cancelling the job stops it too. A StateFlow replays its
            // current value, so this also runs one forced refresh as soon as polling starts.
            launch { monitorStatus.collect { forceRefresh() } }
            while (isActive) {
                refresh()
                delay(POLL_INTERVAL_MS)
            }
        }
    }

    fun onCleared() {
        // Cancelling also stops the status collector. Calling startPolling() afterwards starts
        // both again.
        pollJob?.cancel()
        pollJob = null
    }

    /**
     * Narrows the charts to [range] (recomputing [MemoryInspectorState.chartRange] and the
     * pre-filtered chart lists). The retained time-series is never altered — the range is a view
     * window onto it. No-op if the range is already selected.
     */
    fun onRangeSelected(range: MemoryChartRange) {
        if (range == chartRange) return
        chartRange = range
        // Reset the dedup gate so refresh() rebuilds the state for the new window.
        lastSampleTime = -1L
        // Applied at once rather than waiting for the next tick.
        refresh()
    }

    private fun refresh() {
        // Gate on the live status so a monitor that is not running shows as disabled.
        if (monitorStatus.value != MemoryMonitorState.RUNNING) {
            // Cleared so the first sample after the monitor resumes is always rebuilt, even if its
            // id matches the last one shown.
            lastSampleTime = -1L
            if (!mutableState.value.disabled) {
                mutableState.value = mutableState.value.copy(disabled = true)
            }
            return
        }
        val latest = history.latest() ?: return
        // Despite its name, lastSampleTime holds a sample id, and -1 means no sample has been
        // seen. A rebuild happens only when a newer sample arrives, so one-second ticks with
        // nothing new leave the state alone.
        if (latest.id == lastSampleTime) return
        lastSampleTime = latest.id
        mutableState.value = buildState(history.readAll(), latest)
    }

    /** Unconditional refresh for a status change — bypasses the sample-id dedup gate. */
    private fun forceRefresh() {
        lastSampleTime = -1L
        if (monitorStatus.value != MemoryMonitorState.RUNNING) {
            // Unlike refresh(), this writes even when the state is already disabled. Setting an
            // equal value on a StateFlow emits nothing.
            mutableState.value = mutableState.value.copy(disabled = true)
            return
        }
        // Running, but no sample yet: show an empty, enabled state that keeps the selected range,
        // so nothing stale from before the status change stays on screen.
        val latest = history.latest() ?: run {
            mutableState.value = MemoryInspectorState(disabled = false, chartRange = chartRange)
            return
        }
        lastSampleTime = latest.id
        mutableState.value = buildState(history.readAll(), latest)
    }

    private fun buildState(samples: List<MemorySample>, latest: MemorySample): MemoryInspectorState {
        // The delta baseline is the INIT sample if one is still retained, otherwise the oldest
        // retained sample. first() throws if the list is empty.
        val baseline = samples.firstOrNull { it.event == CacheEvent2.INIT } ?: samples.first()
        val current = latest.snapshot

        // Chart lists are narrowed to the selected range; scalar/aggregate fields below are computed
        // from the full retained series so the readouts are not affected by the chart range.
        val windowStart = latest.uptimeMillis - chartRange.durationMillis
        val windowSamples = samples.filter { it.uptimeMillis >= windowStart }

        // Pairing keeps each PSS value with its sample's uptime. Samples without PSS are dropped
        // from both PSS charts.
        val withPss = windowSamples.mapNotNull { sample -> sample.pss?.let { sample to it } }

        return MemoryInspectorState(
            disabled = false,
            heapUsed = current.appHeapUsedMb,
            heapMax = current.appHeapMaxMb,
            heapUsedPercent = current.appHeapUsedPercent,
            heapAllocated = current.appHeapAllocatedMb,
            nativeHeap = current.nativeHeapAllocatedMb,
            nativeHeapSize = current.nativeHeapSizeMb,
            sysAvailRam = current.sysAvailRamMb,
            sysTotalRam = current.sysTotalRamMb,
            sysAvailPercent = current.sysAvailRamPercent,
            sysThreshold = current.sysThresholdMb,
            sysLowMemory = current.sysIsLowMemory,
            sysIsLowRamDevice = current.sysIsLowRamDevice,
            sysMemoryClass = current.sysMemoryClassMb,
            sysLargeMemoryClass = current.sysLargeMemoryClassMb,
            deviceRamTier = current.deviceRamTier,
            // Last PSS snapshot across all retained samples, regardless of the chart range.
            lastPss = samples.lastOrNull { it.pss != null }?.pss,
            maxDalvik = samples.mapNotNull { it.pss?.javaHeapPssMb }.maxOrNull() ?: 0L,
            lastSampleUptime = latest.uptimeMillis,
            sampleCount = latest.id,
            heapUsedDeltaSinceInit = current.appHeapUsedMb - baseline.snapshot.appHeapUsedMb,
            peakHeapUsed = samples.maxOf { it.snapshot.appHeapUsedMb },
            nativeHeapDeltaSinceInit = current.nativeHeapAllocatedMb - baseline.snapshot.nativeHeapAllocatedMb,
            peakNativeHeap = samples.maxOf { it.snapshot.nativeHeapAllocatedMb },
            minAvailPercent = samples.minOf { it.snapshot.sysAvailRamPercent },
            trimCount = samples.count { it.event == CacheEvent2.TRIM_MEMORY },
            chartRange = chartRange,
            heapUsedSeries = windowSamples.map { MemoryChartPoint(it.uptimeMillis, it.snapshot.appHeapUsedMb) },
            heapSeries = windowSamples.map { MemoryChartPoint(it.uptimeMillis, it.snapshot.nativeHeapAllocatedMb) },
            availPercentSeries = windowSamples.map { MemoryChartPoint(it.uptimeMillis, it.snapshot.sysAvailRamPercent) },
            pssTotalSeries = withPss.map { MemoryChartPoint(it.first.uptimeMillis, it.second.totalPssMb) },
            dalvikSeries = withPss.map { MemoryChartPoint(it.first.uptimeMillis, it.second.javaHeapPssMb) },
            trimMarkers = windowSamples
                .filter { it.event == CacheEvent2.TRIM_MEMORY }
                .map { MemoryTrimMarker(it.uptimeMillis, it.request?.label ?: "UNKNOWN") },
        )
    }

    private companion object {
        const val POLL_INTERVAL_MS = 1_000L
    }
}
