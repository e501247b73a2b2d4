/*
 * Returns a height for the screen width and the optional maximum width, both in dp; the result may
 * be null.
 */
package com.drabenex.xmediator.core.domain.mediation

import android.content.Context

/** A network that knows the height of its adaptive banners. */
interface MediationAdapterBannerSizeResolver {
    fun calculateAdaptiveHeight(context: Context, screenWidthDp: Int, maxWidthDp: Int?): Int?
}
