/*
 * Each snapshot reads live values from the Java runtime, the native heap and ActivityManager, and
 * turns bytes into whole megabytes; nothing is cached, so every call reflects the moment it runs.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Debug

/** Reads the app heap, the native heap and the device memory state into a [MemorySnapshot]. */
internal class SystemMemoryReader(private val application: Application) : Marker {

    override fun snapshot(): MemorySnapshot {
        // The safe cast makes a missing or unexpected service return MemorySnapshot.UNKNOWN
        // instead of throwing.
        val activityManager = application.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            ?: return MemorySnapshot.UNKNOWN
        val runtime = Runtime.getRuntime()
        val heapMax = runtime.maxMemory()
        val heapAllocated = runtime.totalMemory()
        // maxMemory is the heap limit and totalMemory what the heap holds so far; taking the free
        // part out of that held amount leaves what is in use.
        val heapUsed = heapAllocated - runtime.freeMemory()
        val info = ActivityManager.MemoryInfo().also { activityManager.getMemoryInfo(it) }
        return MemorySnapshot(
            appHeapMaxMb = heapMax.toMb(),
            appHeapAllocatedMb = heapAllocated.toMb(),
            appHeapUsedMb = heapUsed.toMb(),
            appHeapUsedPercent = percent(heapUsed, heapMax),
            nativeHeapSizeMb = Debug.getNativeHeapSize().toMb(),
            nativeHeapAllocatedMb = Debug.getNativeHeapAllocatedSize().toMb(),
            sysTotalRamMb = info.totalMem.toMb(),
            sysAvailRamMb = info.availMem.toMb(),
            sysAvailRamPercent = percent(info.availMem, info.totalMem),
            sysThresholdMb = info.threshold.toMb(),
            sysIsLowMemory = info.lowMemory,
            sysIsLowRamDevice = activityManager.isLowRamDevice,
            sysMemoryClassMb = activityManager.memoryClass,
            sysLargeMemoryClassMb = activityManager.largeMemoryClass,
            deviceRamTier = ramTier(info.totalMem),
        )
    }

    /**
     * Integer division drops the remainder: 1,572,864 bytes gives 1 MB.
     */
    private fun Long.toMb(): Long = this / BYTES_PER_MB

    /**
     * A total of zero or less yields -1.0 instead of dividing by zero; 256 MB used of 512 MB gives
     * 50.0.
     */
    private fun percent(part: Long, total: Long): Double = if (total > 0) part * 100.0 / total else -1.0

    // Buckets by total device RAM: under 2 GB "low", under 4 GB "mid", otherwise "high".
    private fun ramTier(totalBytes: Long): String = when {
        // A non-positive total reads as unknown, and the bounds are exclusive: exactly 2 GB,
        // 2,147,483,648 bytes, falls in mid.
        totalBytes <= 0 -> "unknown"
        totalBytes < 2 * BYTES_PER_GB -> "low"
        totalBytes < 4 * BYTES_PER_GB -> "mid"
        else -> "high"
    }

    private companion object {
        const val BYTES_PER_MB = 1024L * 1024L
        const val BYTES_PER_GB = 1024L * BYTES_PER_MB
    }
}
