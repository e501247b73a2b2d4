/*
 * Factory for app open ads in the simplified API. Each create makes a new AppOpen for the
 * placement, tagged with the simplified SDK interface. It wraps that ad with the placement's
 * auto-loading listener and the notifier this factory was built with, so every wrapper it makes
 * reports to the same set of facade listeners.
 */
package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.api.AppOpen
import com.weldedor.android.xmediator.core.api.AppOpenAds
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.fullscreen.appopen.AppOpenWrapper

/** Builds one AppOpenWrapper per call, each around a fresh AppOpen, all sharing one notifier. */
internal class AppOpenFullscreenWrapperFactory(
    private val eventNotifier: FullscreenEventNotifier<AppOpenAds.Listener>
) : FullscreenWrapperFactory<AppOpen> {
    override fun create(
        placementId: String,
        autoLoadingFullscreenListener: AutoLoadingFullscreenListener
    ): FullscreenWrapper<AppOpen> = AppOpenWrapper(
        placementId = placementId,
        autoLoadingFullscreenListener = autoLoadingFullscreenListener,
        eventNotifier = eventNotifier,
        ad = AppOpen.createFrom(placementId, SdkInterface.Simplified)
    )
}
