/*
 * Exposes Debug.MemoryInfo stat lookups as a plain function from key to value.
 */
package com.weldedor.android.xmediator.core.internal

import android.os.Debug

internal class MemoryStatFunction(private val info: Debug.MemoryInfo) : Function1<String, String?> {
    override fun invoke(key: String): String? = info.getMemoryStat(key)
}
