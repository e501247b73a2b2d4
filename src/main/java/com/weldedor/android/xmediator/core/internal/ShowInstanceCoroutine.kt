package com.weldedor.android.xmediator.core.internal

private class ShowInstanceCoroutine(
    private val owner: FullscreenDetector,
    private val adInstance: TimingHolder,
    private val timestamp: Long,
) {
    /**
     * The missing-show check runs before the listener is notified.
     */
    operator fun invoke() {
        owner.checkMissing(adInstance, timestamp, owner.showDelayMillis, "show")
        owner.detectorListener?.invoke()
    }
}
