/*
 * Forwards AppLovin interstitial load results to the owning adapter. A received ad is queued in
 * the shared zone registry entry for the adapter's zone, under a lock on that registry, and
 * onLoaded is reported after the lock is released. A failure is reported as RequestFailed carrying
 * the SDK's integer error code.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdLoadListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class InterstitialLoadListener(private val adapter: AppLovinInterstitialAdapter2) : AppLovinAdLoadListener {

    override fun adReceived(ad: AppLovinAd) {
        XMediatorLogger.debug(applovinTag) { "adReceived zoneId: ${ad.zoneId}" }
        synchronized(AppLovinInterstitialAdapter2.zoneRegistry) {
            val zoneState = AppLovinInterstitialAdapter2.zoneRegistry.entries[adapter.zone.zoneId]
            // This throws if no registry entry exists for the adapter's zone id.
            zoneState!!.queue.offer(ad)
        }
        adapter.loadListener?.onLoaded()
    }

    override fun failedToReceiveAd(errorCode: Int) {
        XMediatorLogger.debug(applovinTag) { "failedToReceiveAd errorCode: $errorCode" }
        adapter.loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adapterCode = errorCode))
    }
}
