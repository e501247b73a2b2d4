package com.weldedor.android.xmediator.core.internal

class CloseJob(
    private val detector: FullscreenDetector,
    private val timing: TimingHolder,
    private val delayMillis: Long,
) {
    /**
     * The missing close check uses this job's expected delay against the detector's close timeout.
     */
    fun run() {
        detector.checkMissing(
            timing = timing,
            expectedDelay = delayMillis,
            timeout = detector.closeDelayMillis,
            from = "close",
        )
        // The config callback runs after the check, and only if one is set.
        detector.detectorConfig?.invoke()
    }
}
