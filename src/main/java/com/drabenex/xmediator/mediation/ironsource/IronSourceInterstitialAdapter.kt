/*
 * Drives one demand-only ironSource interstitial by instance id. The SDK takes a single
 * interstitial listener, so onLoad installs IronSourceInterstitialManager as that listener and
 * registers this adapter's Listener under its instance id. The manager then hands each callback to
 * that Listener, which forwards it to the engine's load or show listener. onDestroy removes the
 * registration again.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.logger.IronSourceError
import java.lang.ref.WeakReference

/** A demand-only interstitial instance, as IronSourceRewardedAdapter is for rewarded videos. */
class IronSourceInterstitialAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val loadParams: IronSourceLoadParams
) : InterstitialAdapter() {

    /** Held in a field: the manager keeps only a weak reference. */
    private val listener = Listener()

    /**
     * Readiness is asked of the SDK by instance id each time rather than tracked here.
     */
    override fun isReady(): Boolean = IronSource.isISDemandOnlyInterstitialReady(loadParams.instanceId)

    override fun onLoad() {
        // Set on every load, before any early return, so the manager is the SDK's listener
        // whenever a request goes out.
        IronSource.setISDemandOnlyInterstitialListener(IronSourceInterstitialManager)
        val activity = activityWeakReference.get()
            ?: return loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY")) ?: Unit
        // When registerAdapter returns false, the load fails as ALREADY_LOADED and no SDK request
        // is made.
        if (IronSourceInterstitialManager.registerAdapter(loadParams.instanceId, listener)) {
            IronSource.loadISDemandOnlyInterstitial(activity, loadParams.instanceId)
        } else {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "ALREADY_LOADED"))
        }
    }

    override fun onShowed(activity: Activity) {
        // The SDK call takes only the instance id; the passed activity is not handed on.
        IronSource.showISDemandOnlyInterstitial(loadParams.instanceId)
    }

    override fun onDestroy() {
        // Called with the same listener object that onLoad registered under this instance id.
        IronSourceInterstitialManager.unregisterAdapter(loadParams.instanceId, listener)
    }

    /**
     * Being an inner class, its callbacks read the adapter's current loadListener and
     * showListener; the instanceId arguments are not checked again, since the manager already
     * routed by them.
     */
    inner class Listener : ISDemandOnlyInterstitialListener {
        override fun onInterstitialAdReady(instanceId: String) {
            // The load info carries no ad id on this path.
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        override fun onInterstitialAdLoadFailed(instanceId: String, ironSourceError: IronSourceError) {
            XMediatorLogger.info(Category.ironSource) { "onInterstitialAdLoadFailed: ${ironSourceError.errorMessage} - $loadParams" }
            // Forwards the SDK's code and message as the engine's load error, after logging them
            // with the load params.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(ironSourceError.errorCode, reason = ironSourceError.errorMessage))
        }

        override fun onInterstitialAdOpened(instanceId: String) {
            showListener?.onShowed()
        }

        override fun onInterstitialAdClosed(instanceId: String) {
            showListener?.onDismissed()
        }

        override fun onInterstitialAdShowFailed(instanceId: String, ironSourceError: IronSourceError) {
            XMediatorLogger.warning(Category.ironSource) { "onInterstitialAdShowFailed: ${ironSourceError.errorMessage} - $loadParams" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(ironSourceError.errorCode))
        }

        override fun onInterstitialAdClicked(instanceId: String) {
            showListener?.onClicked()
        }
    }
}
