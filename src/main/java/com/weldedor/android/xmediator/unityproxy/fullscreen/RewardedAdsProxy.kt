package com.weldedor.android.xmediator.unityproxy.fullscreen

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.weldedor.android.xmediator.core.api.XMediatorAds
import java.util.concurrent.Executor

/**
 * Static bridge from Unity to XMediatorAds.rewarded, structured like the interstitial and app-open
 * proxies. Calls that act on ads are queued on mainThreadExecutor; the readiness and capping
 * queries return directly from the caller's thread. Listeners are UnityRewardedAdsListener, which
 * extends UnityFullScreenListener with onEarnedReward, and are wrapped in
 * RewardedAdsBackgroundListener together with backgroundThreadExecutor.
 */
object RewardedAdsProxy {

    private var backgroundThreadExecutor: Executor = BackgroundThreadExecutor
    private var mainThreadExecutor: Executor = MainThreadExecutor

    @JvmStatic
    fun addListener(listener: UnityRewardedAdsListener) {
        // Every call wraps the listener anew, so adding the same UnityRewardedAdsListener twice
        // yields two separate core listeners.
        runAsyncOnMainThread {
            XMediatorAds.rewarded
                .addListener(RewardedAdsBackgroundListener(listener, backgroundThreadExecutor))
        }
    }

    @JvmStatic
    fun load(placementId: String) {
        runAsyncOnMainThread {
            XMediatorAds.rewarded.load(placementId)
        }
    }

    @JvmStatic
    fun isReady(placementId: String): Boolean {
        return XMediatorAds.rewarded.isReady(placementId)
    }

    @JvmStatic
    fun isReady(): Boolean {
        return XMediatorAds.rewarded.isReady()
    }

    @JvmStatic
    fun isAdSpaceCapped(adSpace: String): Boolean {
        return XMediatorAds.rewarded.isAdSpaceCapped(adSpace)
    }

    @JvmStatic
    fun show(placementId: String, activity: Activity) {
        runAsyncOnMainThread {
            XMediatorAds.rewarded.show(placementId, activity)
        }
    }

    @JvmStatic
    fun show(activity: Activity) {
        runAsyncOnMainThread {
            XMediatorAds.rewarded.show(activity)
        }
    }

    @JvmStatic
    fun showFromAdSpace(placementId: String, activity: Activity, adSpace: String) {
        runAsyncOnMainThread {
            XMediatorAds.rewarded.show(placementId, activity, adSpace)
        }
    }

    @JvmStatic
    fun showFromAdSpace(activity: Activity, adSpace: String) {
        runAsyncOnMainThread {
            XMediatorAds.rewarded.show(activity, adSpace)
        }
    }

    private fun runAsyncOnMainThread(block: () -> Unit) {
        mainThreadExecutor.execute { block() }
    }
}
