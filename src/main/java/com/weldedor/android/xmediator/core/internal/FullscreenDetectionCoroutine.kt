/*
 * Inspects a fullscreen ad's activity window for creative content. It finds the window's root view
 * and logs which network, ad type and instance is being checked. It then runs JSON and WebView
 * extraction, as the toggles allow.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal suspend fun FullscreenDetector.runFullscreenDetection(activity: Activity) {
    // Either the window or its decor view can be null, and the safe-call chain then yields null.
    val rootView = activity.window?.decorView?.rootView
    if (rootView == null) {
        XMediatorLogger.warning(FullscreenDetector.DETECTOR_TAG) {
            withLogPrefix("No root view found")
        }
        return
    }

    XMediatorLogger.info(FullscreenDetector.DETECTOR_TAG) {
        withLogPrefix("Detecting for ${config.adNetwork}-${config.adType}, class ${rootView.javaClass.simpleName}, iid: ${config.instanceId}")
    }

    // The two toggles are independent, so both, one or neither extraction may run, and JSON always
    // runs before WebView.
    if (XMediatorToggles.fullscreenCreativeDetectorJson) {
        XMediatorLogger.info(FullscreenDetector.DETECTOR_TAG) { withLogPrefix("Will detect json") }
        extractCreative(rootView)
    }
    if (XMediatorToggles.fullscreenCreativeDetectorWebView) {
        XMediatorLogger.info(FullscreenDetector.DETECTOR_TAG) { withLogPrefix("Will detect WebView") }
        fetchHtmlFromWebView(rootView)
    }
}
