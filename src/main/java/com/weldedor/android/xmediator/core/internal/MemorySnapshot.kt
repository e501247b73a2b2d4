package com.weldedor.android.xmediator.core.internal

/**
 * Snapshot of app heap, native heap and system memory metrics.
 *
 * - [appHeapMaxMb] / [appHeapAllocatedMb] / [appHeapUsedMb] / [appHeapUsedPercent]: app/VM heap usage.
 * - [nativeHeapSizeMb] / [nativeHeapAllocatedMb]: native heap size and allocated memory.
 * - [sysTotalRamMb] / [sysAvailRamMb] / [sysAvailRamPercent]: total and available device RAM.
 * - [sysThresholdMb]: threshold below which the system considers memory to be low.
 * - [sysIsLowMemory] / [sysIsLowRamDevice]: low memory and low-RAM device flags.
 * - [sysMemoryClassMb] / [sysLargeMemoryClassMb]: heap limits for normal and large heap usage.
 * - [deviceRamTier]: coarse RAM bucket, "unknown" when it cannot be determined.
 */
internal data class MemorySnapshot(
    // Java/Kotlin heap (VM)
    val appHeapMaxMb: Long,
    val appHeapAllocatedMb: Long,
    val appHeapUsedMb: Long,
    val appHeapUsedPercent: Double,

    // Native heap
    val nativeHeapSizeMb: Long,
    val nativeHeapAllocatedMb: Long,

    // System memory
    val sysTotalRamMb: Long,
    val sysAvailRamMb: Long,
    val sysAvailRamPercent: Double,
    val sysThresholdMb: Long,

    // Memory pressure flags
    val sysIsLowMemory: Boolean,
    val sysIsLowRamDevice: Boolean,

    // Heap limits
    val sysMemoryClassMb: Int,
    val sysLargeMemoryClassMb: Int,

    // Derived categorization
    val deviceRamTier: String
) {
    /**
     * Every number is -1 and both flags are false, marking a snapshot whose readings could not be
     * taken.
     */
    companion object {
        val UNKNOWN = MemorySnapshot(
            -1L, -1L, -1L, -1.0, -1L, -1L, -1L, -1L, -1.0, -1L, false, false, -1, -1, "unknown"
        )
    }
}
