/*
 * Runs the owner's missing check for this instance as a "show" with the owner's show delay, then
 * calls the detector listener if one is set.
 */
package com.weldedor.android.xmediator.core.internal

internal class ShowInstanceCoroutine(
    private val owner: ScreenWatcher,
    private val adInstance: ElapsedTimer,
    private val timestamp: Long,
) {
    operator fun invoke() {
        owner.checkMissing(adInstance, timestamp, owner.showDelayMillis, "show")
        owner.detectorListener?.invoke()
    }
}
