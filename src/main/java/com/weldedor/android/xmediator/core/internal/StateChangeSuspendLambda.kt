/*
 * Reacts to a ViewabilityState by ordinal: the first constant resumes the tracker, the second
 * pauses it, and any other throws.
 */
package com.weldedor.android.xmediator.core.internal

internal class StateChangeSuspendLambda(
    private val tracker: BannerViewabilityImpressionTracker,
) : suspend (ViewabilityState) -> Unit {
    override suspend fun invoke(state: ViewabilityState) {
        when (state.ordinal) {
            0 -> tracker.resumeTracking()
            1 -> tracker.pauseTracking()
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
