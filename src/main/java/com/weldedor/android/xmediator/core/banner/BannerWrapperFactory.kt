/*
 * Creates a Banner for a placement and size, tagged with SdkInterface.Simplified, and wraps it so
 * all wrappers from one factory report to the same notifier.
 */
package com.weldedor.android.xmediator.core.banner

import com.drabenex.xmediator.core.api.Banner
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface

internal class BannerWrapperFactory(
    private val eventNotifier: BannerEventNotifier,
) {
    fun create(placementId: String, size: Banner.Size): BannerWrapper {
        val banner = Banner.createFrom(placementId, size, SdkInterface.Simplified)

        return BannerWrapper(
            eventNotifier,
            placementId,
            banner,
        )
    }
}
