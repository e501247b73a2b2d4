package com.weldedor.android.xmediator.core.internal

/**
 * An uncaught [throwable] on the thread named [message], with the network its stack points at
 * ([type], APPLICATION when none) and the frame that matched ([virtualSource], null when none did).
 */
class CrashEvent(
    val throwable: Throwable,
    val message: String,
    val type: MediaType2,
    val virtualSource: StackTraceElement?,
)
