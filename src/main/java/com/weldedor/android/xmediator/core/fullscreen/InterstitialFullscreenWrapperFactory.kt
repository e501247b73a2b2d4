/*
 * Builds interstitials the same way the app open factory builds app open ads. Every create makes a
 * new Interstitial for the placement, marked as coming from the simplified SDK interface. It wraps
 * that ad with the caller's auto-loading listener and this factory's single notifier. Because the
 * ad is always new, each reload gets a fresh ad object instead of reusing the old one.
 */
package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.api.Interstitial
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.fullscreen.interstitial.InterstitialWrapper

/** Builds one InterstitialWrapper per call, each around a fresh Interstitial, all sharing one notifier. */
internal class InterstitialFullscreenWrapperFactory(
    private val eventNotifier: FullscreenEventNotifier<InterstitialAds.Listener>
) : FullscreenWrapperFactory<Interstitial> {
    override fun create(
        placementId: String,
        autoLoadingFullscreenListener: AutoLoadingFullscreenListener
    ): FullscreenWrapper<Interstitial> = InterstitialWrapper(
        placementId = placementId,
        autoLoadingFullscreenListener = autoLoadingFullscreenListener,
        eventNotifier = eventNotifier,
        ad = Interstitial.createFrom(placementId, SdkInterface.Simplified)
    )
}
