package com.weldedor.android.xmediator.unityproxy.fullscreen

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.weldedor.android.xmediator.core.api.XMediatorAds
import java.util.concurrent.Executor

/**
 * Static bridge from Unity to XMediatorAds.interstitial, using the same routing as the other
 * full-screen proxies. Registration, loading and every show variant are posted to
 * mainThreadExecutor and return without waiting. isReady and isAdSpaceCapped answer synchronously
 * on whatever thread Unity calls from. Unity listeners are wrapped in
 * InterstitialAdsBackgroundListener, which receives backgroundThreadExecutor for delivering
 * callbacks.
 */
object InterstitialAdsProxy {

    private var backgroundThreadExecutor: Executor = BackgroundThreadExecutor
    private var mainThreadExecutor: Executor = MainThreadExecutor

    @JvmStatic
    fun addListener(listener: UnityFullScreenListener) {
        // A fresh wrapper is created on every call, so repeated registration of one Unity listener
        // is not collapsed here.
        runAsyncOnMainThread {
            XMediatorAds.interstitial
                .addListener(InterstitialAdsBackgroundListener(listener, backgroundThreadExecutor))
        }
    }

    @JvmStatic
    fun load(placementId: String) {
        runAsyncOnMainThread {
            XMediatorAds.interstitial.load(placementId)
        }
    }

    /**
     * Runs on the caller's thread, unlike load and show, so its answer can be stale relative to a
     * load still queued on mainThreadExecutor.
     */
    @JvmStatic
    fun isReady(placementId: String): Boolean {
        return XMediatorAds.interstitial.isReady(placementId)
    }

    @JvmStatic
    fun isReady(): Boolean {
        return XMediatorAds.interstitial.isReady()
    }

    @JvmStatic
    fun isAdSpaceCapped(adSpace: String): Boolean {
        return XMediatorAds.interstitial.isAdSpaceCapped(adSpace)
    }

    @JvmStatic
    fun show(placementId: String, activity: Activity) {
        runAsyncOnMainThread {
            XMediatorAds.interstitial.show(placementId, activity)
        }
    }

    @JvmStatic
    fun show(activity: Activity) {
        runAsyncOnMainThread {
            XMediatorAds.interstitial.show(activity)
        }
    }

    @JvmStatic
    fun showFromAdSpace(placementId: String, activity: Activity, adSpace: String) {
        runAsyncOnMainThread {
            XMediatorAds.interstitial.show(placementId, activity, adSpace)
        }
    }

    @JvmStatic
    fun showFromAdSpace(activity: Activity, adSpace: String) {
        runAsyncOnMainThread {
            XMediatorAds.interstitial.show(activity, adSpace)
        }
    }

    private fun runAsyncOnMainThread(block: () -> Unit) {
        mainThreadExecutor.execute { block() }
    }
}
