/*
 * Adapts a Rewarded ad to the FullscreenWrapper contract. The constructor puts a listener on the
 * ad that sends each callback, including the earned reward, to the auto-loading listener, to the
 * notifier tagged with the placement id, or to both. It also registers an expiration listener on
 * the same auto-loading listener. The remaining members delegate to the ad.
 */
package com.weldedor.android.xmediator.core.fullscreen.rewarded

import android.app.Activity
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.fullscreen.AutoLoadingFullscreenListener
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier
import com.weldedor.android.xmediator.core.fullscreen.FullscreenWrapper
import com.weldedor.android.xmediator.core.fullscreen.onEarnedReward

internal class RewardedWrapper(
    placementId: String,
    autoLoadingFullscreenListener: AutoLoadingFullscreenListener,
    eventNotifier: FullscreenEventNotifier<RewardedAds.Listener>,
    ad: Rewarded
) : FullscreenWrapper<Rewarded> {
    /**
     * Inside init, ad names the constructor parameter. In the methods below it resolves to the ad
     * property, which returns this stored instance.
     */
    private val rewarded = ad

    init {
        ad.listener = object : Rewarded.Listener {
            override fun onClicked() {
                eventNotifier.onClicked(placementId)
            }

            override fun onDismissed() {
                // The auto-loading listener hears the dismiss before the notifier does. Load
                // success and show failure follow the same order.
                autoLoadingFullscreenListener.onDismissed()
                eventNotifier.onDismissed(placementId)
            }

            // A reward goes only to the notifier, tagged with the placement id. The auto-loading
            // listener is not told.
            override fun onEarnedReward() {
                eventNotifier.onEarnedReward(placementId)
            }

            // A load failure reaches only the auto-loading listener. Notifier subscribers get no
            // event for it, and the error and the partial result are dropped.
            override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
                autoLoadingFullscreenListener.onFailedToLoad()
            }

            override fun onFailedToShow(showError: ShowError) {
                autoLoadingFullscreenListener.onFailedToShow(showError)
                eventNotifier.onFailedToShow(placementId, showError)
            }

            override fun onImpression(impressionData: ImpressionData) {
                eventNotifier.onImpression(placementId, impressionData)
            }

            override fun onLoaded(loadResult: LoadResult) {
                autoLoadingFullscreenListener.onLoaded(loadResult)
                eventNotifier.onLoaded(placementId, loadResult)
            }

            override fun onShowed() {
                eventNotifier.onShowed(placementId)
            }
        }

        // Expiry goes through a separate hook. That hook gets the auto-loading listener but not
        // the notifier or the placement id.
        ad.setExpirationListener(
            RewardedExpirationListener(
                autoLoadingFullscreenListener = autoLoadingFullscreenListener
            )
        )
    }

    override val ad: Rewarded
        get() = rewarded

    override fun destroy() {
        ad.destroy()
    }

    override fun isReady(): Boolean {
        return ad.isReady()
    }

    override fun load() {
        ad.performLoad()
    }

    override fun show(activity: Activity, adSpace: String?) {
        // A null adSpace skips let and reaches the elvis, so the one-argument show runs. A
        // non-null adSpace is passed to the two-argument show.
        adSpace?.let {
            ad.show(activity, adSpace)
        } ?: ad.show(activity)
    }
}
