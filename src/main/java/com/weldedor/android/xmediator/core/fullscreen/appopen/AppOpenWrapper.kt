/*
 * Adapts an AppOpen ad to the FullscreenWrapper contract. The constructor puts a listener on the
 * ad that sends each callback to the auto-loading listener, to the event notifier tagged with the
 * captured placement id, or to both. The destroy, isReady, load and show members pass straight
 * through to the ad.
 */
package com.weldedor.android.xmediator.core.fullscreen.appopen

import android.app.Activity
import com.drabenex.xmediator.core.api.AppOpen
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.AppOpenAds
import com.weldedor.android.xmediator.core.fullscreen.AutoLoadingFullscreenListener
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier
import com.weldedor.android.xmediator.core.fullscreen.FullscreenWrapper

internal class AppOpenWrapper(
    placementId: String,
    autoLoadingFullscreenListener: AutoLoadingFullscreenListener,
    eventNotifier: FullscreenEventNotifier<AppOpenAds.Listener>,
    ad: AppOpen
) : FullscreenWrapper<AppOpen> {
    /**
     * Inside init, ad names the constructor parameter. In the methods below it resolves to the ad
     * property, which returns this stored instance.
     */
    private val appOpen = ad

    init {
        ad.listener = object : AppOpen.Listener {
            override fun onClicked() {
                eventNotifier.onClicked(placementId)
            }

            override fun onDismissed() {
                // Dismiss, show failure and load success reach the auto-loading listener before
                // the notifier. Click, impression and show events go only to the notifier.
                autoLoadingFullscreenListener.onDismissed()
                eventNotifier.onDismissed(placementId)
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
    }

    override val ad: AppOpen
        get() = appOpen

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
