/*
 * Keeps the settings that all of a controller's trackers share, so create adds only the ad and its
 * attempt stats.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/** Builds the tracker of each ad a fullscreen controller loads, reporting through its dispatcher. */
internal class AdTypeLoader(
    private val adType: AdType,
    private val eventDispatcher: EventDispatcher,
    private val clock: Clock,
    private val sessionStats: AdLoaderOwner?,
) {
    /**
     * Each tracker gets a new NoOpFullscreenListener, and both attemptStats and sessionStats may
     * be null.
     */
    fun create(ad: LoadablePair, attemptStats: AttemptStats?): ImpressionTracker =
        ImpressionTracker(adType, ad, eventDispatcher, clock, attemptStats, sessionStats, NoOpFullscreenListener())
}
