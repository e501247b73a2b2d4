/*
 * Runs the watcher's missing check under the "close" label, then invokes its optional config
 * callback when one is set.
 */
package com.weldedor.android.xmediator.core.internal

internal class CloseJob(
    private val detector: ScreenWatcher,
    private val timing: ElapsedTimer,
    private val delayMillis: Long,
) {
    fun run() {
        detector.checkMissing(timing, delayMillis, detector.closeDelayMillis, "close")
        detector.detectorConfig?.invoke()
    }
}
