/*
 * A PropertiesProvider with nothing to set up or release; each call reads the Runtime heap figures
 * fresh.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Application

/** Reports the app's Java heap: used and maximum size in MB, and the share of the maximum still free in percent. */
internal class MemoryInfoProvider : PropertiesProvider {
    override fun initialize(application: Application) = Unit

    override fun close() = Unit

    override fun getProperties(networkQuery: Priority): Map<String, Int> {
        val runtime = Runtime.getRuntime()
        val max = runtime.maxMemory()
        // Used is the allocated heap minus its free part. All three results truncate, so with a
        // 256 MB max and 64 MB used, the free share is 192 * 100 / 256 = 75.
        val used = runtime.totalMemory() - runtime.freeMemory()
        return mapOf(
            NetworkInfoKey.MEMORY_APP_USAGE.toString() to (used / BYTES_PER_MB).toInt(),
            NetworkInfoKey.MEMORY_APP_FREE_PERCENTAGE.toString() to ((max - used) * 100 / max).toInt(),
            NetworkInfoKey.MEMORY_APP_MAX.toString() to (max / BYTES_PER_MB).toInt(),
        )
    }

    private companion object {
        const val BYTES_PER_MB = 1024L * 1024L
    }
}
