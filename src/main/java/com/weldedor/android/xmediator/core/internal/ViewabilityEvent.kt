/*
 * Only aliases: each value reuses an existing ImpressionResult instance, so checks against them
 * match the shared objects.
 */
package com.weldedor.android.xmediator.core.internal

/** What the viewability-based banner impression tracker reports: an impression, or why there is none. */
internal object ViewabilityEvent {
    val Viewable: ImpressionResult = ImpressionSuccess
    val Obstructed: ImpressionResult = BannerObstructedViolation.INSTANCE
    val Released: ImpressionResult = BannerNotShownViolation.INSTANCE
}
