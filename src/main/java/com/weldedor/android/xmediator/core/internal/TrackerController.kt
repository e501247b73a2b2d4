/*
 * A plain holder: job and isShown are public vars set from outside, and missingImpression simply
 * reads isShown back.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * The watch of a network-based impression tracker ([stateSource]) over the banner's [view]: its
 * collecting [job] and whether the ad was shown, which makes a missing network impression.
 */
class TrackerController(val stateSource: BannerImpressionTracker, val scope: CoroutineScope, val view: DelayStateProvider) {
    var job: Job? = null
    var isShown = false
    val missingImpression: Boolean get() = isShown
}
