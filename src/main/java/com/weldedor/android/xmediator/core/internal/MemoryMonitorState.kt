/*
 * Only two states; sampling is either on or off.
 */
package com.weldedor.android.xmediator.core.internal

/** Whether the [MemoryMonitor] is sampling. */
internal enum class MemoryMonitorState {
    RUNNING,
    STOPPED,
}
