/*
 * Simulates a rewarded or fullscreen ad whose loading, showing and expiry are run by helper
 * behaviors built from the load parameters. onLoad starts the load behavior. Its success callback
 * marks the ad ready, reports the load and starts the expiry timer. Its failure callback forwards
 * the error. onShowed clears readiness, stops the timer and hands control to the show behavior.
 * Expiry clears readiness and notifies through replayOnceExpiration.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.fullscreen

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.ExpirationReason
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.AdSimulationLoadBehavior
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.AdSimulationLoadParams
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.ReplayOnceExpirationListener
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.SimulatedAdExpiration

internal class AdSimulationFullscreenAdapter(
    loadParams: AdSimulationLoadParams,
    applicationContext: Context,
    adType: AdType,
) : RewardedAdapter(), Expirable {

    /**
     * Only handleLoaded sets this to true, and isReady returns it. onShowed and handleExpiration
     * reset it, so an ad that was shown or has expired reports not ready.
     */
    private var ready: Boolean = false
    private val replayOnceExpiration = ReplayOnceExpirationListener()

    /**
     * The timer starts in handleLoaded and is cancelled in onShowed. When it fires,
     * handleExpiration clears readiness and sends a time-based expiration event.
     */
    private val expiration: SimulatedAdExpiration = SimulatedAdExpiration(
        expirationTime = loadParams.expirationTime,
        onExpired = { handleExpiration(this) },
    )
    private var loadBehavior: AdSimulationLoadBehavior? = AdSimulationLoadBehavior(
        loadParams = loadParams,
        onLoaded = { handleLoaded(this) },
        onFailedToLoad = { error -> handleLoadFailure(this, error) },
    )
    /**
     * The listeners are passed as lambdas, so the show behavior reads whatever showListener and
     * rewardListener hold when it calls them, not the values present at construction.
     */
    private var showBehavior: AdSimulationFullscreenShowBehavior? =
        AdSimulationFullscreenShowBehavior(
            loadParams = loadParams,
            applicationContext = applicationContext,
            getShowListener = { showListenerOf(this) },
            getRewardListener = { rewardListenerOf(this) },
            adType = adType,
        )

    override var showListener: AdapterShowListener?
        get() = super.showListener
        set(value) {
            super.showListener = value
        }

    /**
     * The listener is kept as the delegate of replayOnceExpiration, so assigning it here changes
     * where expiration events from handleExpiration are sent.
     */
    override var expirationListener: AdapterExpirationListener?
        get() = replayOnceExpiration.delegate
        set(value) {
            replayOnceExpiration.delegate = value
        }

    override fun isReady(): Boolean = ready

    /**
     * The expiry timer is destroyed before the listener is cleared. Nulling both behaviors makes
     * any later onLoad or onShowed call a no-op through the safe calls.
     */
    override fun onDestroy() {
        expiration.destroy()
        expirationListener = null
        loadBehavior?.destroy()
        loadBehavior = null
        showBehavior?.destroy()
        showBehavior = null
    }

    override fun onLoad() {
        loadBehavior?.load()
    }

    /**
     * Readiness is cleared and the timer cancelled before showing, so the ad cannot expire or be
     * reported ready while it is on screen.
     */
    override fun onShowed(activity: Activity) {
        ready = false
        expiration.cancel()
        showBehavior?.show()
    }

    private companion object {
        /**
         * The expiry timer is scheduled only after the listener has been told the ad loaded.
         */
        fun handleLoaded(adapter: AdSimulationFullscreenAdapter) {
            adapter.ready = true
            adapter.loadListener?.onLoaded(
                AdapterLoadInfo(subNetwork = "sub_network_ad_simulation"),
            )
            adapter.expiration.schedule()
        }

        fun handleLoadFailure(adapter: AdSimulationFullscreenAdapter, error: AdapterLoadError) {
            adapter.loadListener?.onFailedToLoad(error)
        }

        fun handleExpiration(adapter: AdSimulationFullscreenAdapter) {
            adapter.ready = false
            adapter.replayOnceExpiration.onExpired(AdapterExpirationInfo(reason = ExpirationReason.Time))
        }

        fun showListenerOf(adapter: AdSimulationFullscreenAdapter): AdapterShowListener? =
            adapter.showListener

        fun rewardListenerOf(adapter: AdSimulationFullscreenAdapter): RewardListener? =
            adapter.rewardListener
    }
}
