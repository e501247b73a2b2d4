package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles
import okhttp3.HttpUrl

internal object WaterfallUrlMatcher {

    private val waterfallPaths = setOf("xmediator/waterfall", "xmediator/waterfall/next")

    // Every URL matches unless the circuit breaker is limited to waterfall requests.
    fun isWaterfallUrl(url: HttpUrl): Boolean {
        if (!XMediatorToggles.isGlobalCircuitBreakerWaterfallOnlyEnabled) {
            return true
        }
        // Matches by suffix of the encoded path, so any prefix before "xmediator/waterfall" or
        // "xmediator/waterfall/next" still counts.
        return waterfallPaths.any { path -> url.encodedPath.endsWith(path) }
    }
}
