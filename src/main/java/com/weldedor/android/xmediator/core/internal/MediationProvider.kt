package com.weldedor.android.xmediator.core.internal

import android.content.Context

/** The mediating networks' own adaptive banner height (AdaptiveBannerSizeService asks it first). */
interface MediationProvider {
    /** The height in dp a network gives for [maxWidthDp] (the screen's [screenWidthDp] without one), or null. */
    fun resolveAdaptiveHeight(context: Context, screenWidthDp: Int, maxWidthDp: Int?): Int?
}
