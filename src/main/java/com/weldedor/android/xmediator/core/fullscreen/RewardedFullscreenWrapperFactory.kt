/*
 * Builds rewarded fullscreen wrappers. Each create call makes a new Rewarded ad for the placement
 * and wraps it with the caller's auto-loading listener.
 */
package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.api.Rewarded
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.fullscreen.rewarded.RewardedWrapper

/**
 * One eventNotifier is held and passed to every wrapper this factory creates, so all rewarded
 * placements report through the same notifier.
 */
internal class RewardedFullscreenWrapperFactory(
    private val eventNotifier: FullscreenEventNotifier<RewardedAds.Listener>
) : FullscreenWrapperFactory<Rewarded> {
    override fun create(
        placementId: String,
        autoLoadingFullscreenListener: AutoLoadingFullscreenListener
    ): FullscreenWrapper<Rewarded> {
        return RewardedWrapper(
            placementId = placementId,
            autoLoadingFullscreenListener = autoLoadingFullscreenListener,
            eventNotifier = eventNotifier,
            ad = Rewarded.createFrom(
                placementId,
                SdkInterface.Simplified
            )
        )
    }
}
