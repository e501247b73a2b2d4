/*
 * Both calls take the load result and ad type that identify the ad; the ad id may be null, and a
 * close carries the show duration.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/** Records a fullscreen ad's impressions and show durations in the session stats. */
internal interface AdLoaderOwner {
    fun updateImpressions(config: InternalLoadResult, adType: AdType, adId: String?)

    fun onShowcaseClosed(config: InternalLoadResult, adType: AdType, showDuration: Long)
}
