/*
 * Turns a Google native ad's listener callbacks into calls on the adapter that loaded it. Each
 * callback looks the adapter up again through its AdapterRef, and when none is found it does
 * nothing further. A failed load goes back to the loader's onAdLoadFailed, while impressions and
 * clicks go to the adapter's show listener; when that listener is absent, the callback is logged
 * instead.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

/** A Google native adapter (AdMob's [GoogleNativeAdapter], Ad Manager's [AdManagerNativeAdapter]) as its ad's listeners see it. */
interface GoogleNativeLoader : NativeAdapter {
    val config: AdPolicy
    fun onAdLoadFailed(error: LoadAdError)
}

/**
 * A native ad's callbacks for its [GoogleNativeLoader]: a failed load, the impression (unless the
 * paid event reports it, useImpressionEcpm) and the click.
 */
internal class NativeAdEventListener(
    private val ref: AdapterRef,
    private val logger: AdapterEventSink,
) : AdListener() {
    override fun onAdFailedToLoad(error: LoadAdError) {
        resolveAdapter<GoogleNativeLoader>(ref, logger, "onAdFailedToLoad")?.onAdLoadFailed(error)
    }

    override fun onAdImpression() {
        val adapter = resolveAdapter<GoogleNativeLoader>(ref, logger, "onAdImpression") ?: return
        logger.debug { "onAdImpression" }
        // Returning here keeps this path from reporting the impression when useImpressionEcpm
        // hands that report to the paid event.
        if (adapter.config.useImpressionEcpm) return
        adapter.showListener?.onNetworkImpression() ?: logMissingListener(logger, "onNetworkImpression")
    }

    override fun onAdClicked() {
        // Only the base NativeAdapter type is asked for here, since a click uses nothing but its
        // show listener.
        val adapter = resolveAdapter<NativeAdapter>(ref, logger, "onAdClicked") ?: return
        logger.debug { "onAdClicked" }
        adapter.showListener?.onClicked() ?: logMissingListener(logger, "onClicked")
    }
}
