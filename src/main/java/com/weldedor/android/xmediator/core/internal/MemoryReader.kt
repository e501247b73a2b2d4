/*
 * One method, so any PSS source can stand behind it.
 */
package com.weldedor.android.xmediator.core.internal

/** Reads the process's PSS memory figures. */
internal interface MemoryReader {
    fun readMemoryUsage(): MemoryPssSnapshot
}
