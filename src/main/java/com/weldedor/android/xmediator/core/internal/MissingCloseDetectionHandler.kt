/*
 * No-argument callback that calls the detector's handleMissingCloseDetection on every run.
 */
package com.weldedor.android.xmediator.core.internal

internal class MissingCloseDetectionHandler(private val detector: FullscreenEventDetector)
    : Function0<Unit> {
    override fun invoke() {
        detector.handleMissingCloseDetection()
    }
}
