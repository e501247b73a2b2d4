package com.weldedor.android.xmediator.core.internal

import android.webkit.WebView
import kotlinx.coroutines.delay

/**
 * Waits until the WebView reports full progress (polling every 100 ms, for at most 5 seconds),
 * then fetches its HTML.
 */
internal class WebViewProgressWaiter(
    private val webView: WebView,
    private val detector: FullscreenAdDetector,
) {
    suspend fun waitForProgressAndFetchHtml(): String? {
        var elapsed = 0L
        // Polling ends at full progress or after 50 ticks of 100 ms; the HTML is fetched either
        // way, so a slow page yields partial markup.
        while (webView.progress < 100 && elapsed < 5000L) {
            delay(100L)
            elapsed += 100L
        }
        return detector.fetchOuterHtml(webView)
    }
}
