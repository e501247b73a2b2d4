/*
 * Data types for memory monitoring: a sample, what triggered it and, for trim callbacks, the
 * pressure level behind it.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * One memory reading taken by [MemoryMonitor]: its sequence number in the run, the time since the
 * monitor started, what triggered it, the app and system figures, the PSS figures (read at most
 * every 30 s, otherwise null) and, for callback-driven samples, the memory-pressure signal.
 */
internal data class MemorySample(
    val id: Long,
    val uptimeMillis: Long,
    val event: CacheEvent2,
    val snapshot: MemorySnapshot,
    val pss: MemoryPssSnapshot?,
    val request: CacheRequest?,
)

/** What triggered a memory sample: the first periodic one of a run, a later periodic one, or a trim callback. */
internal enum class CacheEvent2 {
    INIT,
    PERIODIC,
    TRIM_MEMORY,
}

/**
 * The memory-pressure signal behind a sample: the ComponentCallbacks2 trim level (null for
 * onLowMemory and unknown levels) and its name; both null for periodic samples.
 */
internal data class CacheRequest(val level: Int?, val label: String?) {
    /**
     * The levels match ComponentCallbacks2's TRIM_MEMORY_* values, so a received level maps to the
     * constant with the same level field; LOW_MEMORY and UNKNOWN both carry a null level and
     * differ only in label.
     */
    companion object {
        @JvmField val LOW_MEMORY = CacheRequest(null, "LOW_MEMORY")
        @JvmField val RUNNING_MODERATE = CacheRequest(5, "RUNNING_MODERATE")
        @JvmField val RUNNING_LOW = CacheRequest(10, "RUNNING_LOW")
        @JvmField val RUNNING_CRITICAL = CacheRequest(15, "RUNNING_CRITICAL")
        @JvmField val UI_HIDDEN = CacheRequest(20, "UI_HIDDEN")
        @JvmField val BACKGROUND = CacheRequest(40, "BACKGROUND")
        @JvmField val MODERATE = CacheRequest(60, "MODERATE")
        @JvmField val COMPLETE = CacheRequest(80, "COMPLETE")
        @JvmField val UNKNOWN = CacheRequest(null, "UNKNOWN")
    }
}
