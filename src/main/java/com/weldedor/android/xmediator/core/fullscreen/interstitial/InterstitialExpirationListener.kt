/*
 * Adapts an interstitial's ExpirationListener callback to the auto-loading listener it was built
 * with, and keeps no state of its own.
 */
package com.weldedor.android.xmediator.core.fullscreen.interstitial

import com.drabenex.xmediator.core.api.listeners.ExpirationListener
import com.weldedor.android.xmediator.core.fullscreen.AutoLoadingFullscreenListener

/** Tells the auto-loading listener that a loaded interstitial expired, so a fresh one is loaded. */
internal class InterstitialExpirationListener(
    private val autoLoadingFullscreenListener: AutoLoadingFullscreenListener
) : ExpirationListener {
    /**
     * Each expiry is passed on at once, one call for one call, with no filtering of repeated
     * expiries.
     */
    override fun onExpired() = autoLoadingFullscreenListener.onExpired()
}
