/*
 * Adapts an Interstitial ad to the FullscreenWrapper contract. The constructor puts a listener on
 * the ad that sends each callback to the auto-loading listener, to the notifier tagged with the
 * placement id, or to both. It also registers an expiration listener built on the same
 * auto-loading listener. The destroy, isReady, load and show members delegate to the ad.
 */
package com.weldedor.android.xmediator.core.fullscreen.interstitial

import android.app.Activity
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.fullscreen.AutoLoadingFullscreenListener
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier
import com.weldedor.android.xmediator.core.fullscreen.FullscreenWrapper

internal class InterstitialWrapper(
    placementId: String,
    autoLoadingFullscreenListener: AutoLoadingFullscreenListener,
    eventNotifier: FullscreenEventNotifier<InterstitialAds.Listener>,
    ad: Interstitial
) : FullscreenWrapper<Interstitial> {
    /**
     * Inside init, ad names the constructor parameter. In the methods below it resolves to the ad
     * property, which returns this stored instance.
     */
    private val interstitial = ad

    init {
        ad.listener = object : Interstitial.Listener {
            override fun onClicked() {
                eventNotifier.onClicked(placementId)
            }

            override fun onDismissed() {
                // Dismiss, show failure and load success reach the auto-loading listener first and
                // then the notifier.
                autoLoadingFullscreenListener.onDismissed()
                eventNotifier.onDismissed(placementId)
            }

            // A load failure reaches only the auto-loading listener. Notifier subscribers get no
            // event for it, and the error details are dropped.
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

        // Expiry is reported through a separate hook. That hook gets the auto-loading listener but
        // neither the notifier nor the placement id.
        ad.setExpirationListener(
            InterstitialExpirationListener(
                autoLoadingFullscreenListener = autoLoadingFullscreenListener
            )
        )
    }

    override val ad: Interstitial
        get() = interstitial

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
        // non-null adSpace goes to the two-argument show.
        adSpace?.let {
            ad.show(activity, adSpace)
        } ?: ad.show(activity)
    }
}
