package com.weldedor.android.xmediator.core.debuggingsuite.memory.presentation

/** A trim-memory event marker for the memory charts: its uptime and its label. */
internal data class MemoryTrimMarker(
    val uptimeMillis: Long,
    val label: String,
)
