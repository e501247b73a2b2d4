/*
 * Lets the detector's call be handed around as a plain () -> Unit callback. Invoking it runs that
 * call.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Referencia a [FullscreenEventDetector.handleMissingShowDetection].
 */
internal class MissingShowDetectionHandler(private val receiver: FullscreenEventDetector) : () -> Unit {
    override fun invoke() = receiver.handleMissingShowDetection()
}
