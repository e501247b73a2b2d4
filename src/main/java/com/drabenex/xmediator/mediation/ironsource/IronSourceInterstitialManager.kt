/*
 * Fans out the SDK's demand-only interstitial callbacks to per-instance listeners. Each method
 * looks up the listener registered for the callback's instance id through getInstance and forwards
 * the same arguments unchanged.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.logger.IronSourceError

/** The SDK's one demand-only interstitial listener: hands each callback to the adapter registered for its instance. */
object IronSourceInterstitialManager : IronSourceManager<ISDemandOnlyInterstitialListener>(), ISDemandOnlyInterstitialListener {
    /**
     * A callback for an instance with no registered listener is dropped silently, for example one
     * arriving after the adapter's onDestroy has unregistered it.
     */
    override fun onInterstitialAdReady(instanceId: String) { getInstance(instanceId)?.onInterstitialAdReady(instanceId) }
    override fun onInterstitialAdLoadFailed(instanceId: String, ironSourceError: IronSourceError) { getInstance(instanceId)?.onInterstitialAdLoadFailed(instanceId, ironSourceError) }
    override fun onInterstitialAdOpened(instanceId: String) { getInstance(instanceId)?.onInterstitialAdOpened(instanceId) }
    override fun onInterstitialAdClosed(instanceId: String) { getInstance(instanceId)?.onInterstitialAdClosed(instanceId) }
    override fun onInterstitialAdShowFailed(instanceId: String, ironSourceError: IronSourceError) { getInstance(instanceId)?.onInterstitialAdShowFailed(instanceId, ironSourceError) }
    override fun onInterstitialAdClicked(instanceId: String) { getInstance(instanceId)?.onInterstitialAdClicked(instanceId) }
}
