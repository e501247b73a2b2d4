/*
 * Static entry points that let Unity drive XMediatorAds.appOpen: registering listeners, loading,
 * readiness and capping checks, and showing. Calls that act on ads are submitted through
 * mainThreadExecutor and return nothing to the caller. The Boolean queries call the core directly
 * on the caller's thread, because an Executor cannot hand a value back. Listener callbacks travel
 * the other way and are wrapped so they are delivered through backgroundThreadExecutor.
 */
package com.weldedor.android.xmediator.unityproxy.fullscreen

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.weldedor.android.xmediator.core.api.XMediatorAds
import java.util.concurrent.Executor

object AppOpenAdsProxy {

    private var backgroundThreadExecutor: Executor = BackgroundThreadExecutor
    private var mainThreadExecutor: Executor = MainThreadExecutor

    @JvmStatic
    fun addListener(listener: UnityFullScreenListener) {
        // Each call builds a new AppOpenAdsBackgroundListener, so registering the same Unity
        // listener twice gives the core two distinct listener objects.
        runAsyncOnMainThread {
            XMediatorAds.appOpen
                .addListener(AppOpenAdsBackgroundListener(listener, backgroundThreadExecutor))
        }
    }

    @JvmStatic
    fun load(placementId: String) {
        runAsyncOnMainThread {
            XMediatorAds.appOpen.load(placementId)
        }
    }

    @JvmStatic
    fun isReady(placementId: String): Boolean {
        return XMediatorAds.appOpen.isReady(placementId)
    }

    @JvmStatic
    fun isReady(): Boolean {
        return XMediatorAds.appOpen.isReady()
    }

    @JvmStatic
    fun isAdSpaceCapped(adSpace: String): Boolean {
        return XMediatorAds.appOpen.isAdSpaceCapped(adSpace)
    }

    @JvmStatic
    fun show(placementId: String, activity: Activity) {
        runAsyncOnMainThread {
            XMediatorAds.appOpen.show(placementId, activity)
        }
    }

    @JvmStatic
    fun show(activity: Activity) {
        runAsyncOnMainThread {
            XMediatorAds.appOpen.show(activity)
        }
    }

    @JvmStatic
    fun showFromAdSpace(placementId: String, activity: Activity, adSpace: String) {
        runAsyncOnMainThread {
            XMediatorAds.appOpen.show(placementId, activity, adSpace)
        }
    }

    @JvmStatic
    fun showFromAdSpace(activity: Activity, adSpace: String) {
        runAsyncOnMainThread {
            XMediatorAds.appOpen.show(activity, adSpace)
        }
    }

    private fun runAsyncOnMainThread(block: () -> Unit) {
        mainThreadExecutor.execute { block() }
    }
}
