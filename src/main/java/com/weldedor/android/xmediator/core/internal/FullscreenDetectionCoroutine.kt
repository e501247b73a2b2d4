package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Logs and returns early when the activity has no window or decor view; nothing is detected in
 * that case.
 */
private suspend fun FullscreenDetector.runFullscreenDetection(activity: Activity) {
    val rootView = activity.window?.decorView?.rootView
    if (rootView == null) {
        XMediatorLogger.warning(FullscreenDetector.logTag) {
            formatMessage("No root view found")
        }
        return
    }

    XMediatorLogger.info(FullscreenDetector.logTag) {
        formatMessage("Detecting for ${config.networkName}-${config.adType}, class ${rootView.javaClass.simpleName}, iid: ${config.instanceId}")
    }

    // The JSON and WebView passes are toggled independently; both, one or neither may run, JSON
    // first.
    if (XMediatorToggles.fullscreenCreativeDetectorJson) {
        XMediatorLogger.info(FullscreenDetector.logTag) { formatMessage("Will detect json") }
        extractCreative(rootView)
    }
    if (XMediatorToggles.fullscreenCreativeDetectorWebView) {
        XMediatorLogger.info(FullscreenDetector.logTag) { formatMessage("Will detect WebView") }
        fetchHtmlFromView(rootView)
    }
}
