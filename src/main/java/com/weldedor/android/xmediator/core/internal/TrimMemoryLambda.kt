package com.weldedor.android.xmediator.core.internal

/**
 * Reports a trim-memory sample for the given level and entry to the memory monitor.
 */
internal class TrimMemoryLambda(
    val manager: MemoryMonitor,
    val level: Int,
    val entry: CacheRequest
) {
    /**
     * Invoked once per trim event; the sample is tagged TRIM_MEMORY with the level and entry
     * captured at construction.
     */
    operator fun invoke() {
        manager.captureSample(
            sampleKind = CacheEvent2.TRIM_MEMORY,
            generation = level,
            request = entry,
        )
    }
}
