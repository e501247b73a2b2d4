/*
 * Keeps an ActivityManager between initialize and close and reads a fresh MemoryInfo on each call,
 * ignoring networkQuery. Byte counts are divided by 1,048,576 and truncated: 3,999,999,999 bytes
 * becomes 3814.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.ActivityManager
import android.app.Application

/** Reports the device's memory (ActivityManager.MemoryInfo): total, available and the low-memory threshold, in MB. */
internal class ExtraInfoProvider : PropertiesProvider {
    /**
     * Null before initialize and after close.
     */
    private var activityManager: ActivityManager? = null

    override fun initialize(application: Application) {
        activityManager = application.getSystemService(ActivityManager::class.java)
    }

    override fun close() {
        activityManager = null
    }

    override fun getProperties(networkQuery: Priority): Map<String, Int> {
        // Reports nothing before initialize, after close, or when the service lookup gave null.
        val manager = activityManager ?: return emptyMap()
        // getMemoryInfo fills the MemoryInfo in place.
        val info = ActivityManager.MemoryInfo().also(manager::getMemoryInfo)
        // The Long division runs before toInt.
        return mapOf(
            NetworkInfoKey.MEMORY_TOTAL.toString() to (info.totalMem / BYTES_PER_MB).toInt(),
            NetworkInfoKey.MEMORY_FREE.toString() to (info.availMem / BYTES_PER_MB).toInt(),
            NetworkInfoKey.MEMORY_THRESHOLD.toString() to (info.threshold / BYTES_PER_MB).toInt(),
        )
    }

    private companion object {
        const val BYTES_PER_MB = 1024L * 1024L
    }
}
