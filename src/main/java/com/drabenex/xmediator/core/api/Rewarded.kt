/*
 * Wraps one FullscreenAdController of type REWARDED and passes every public call straight to it.
 * The companion gets that controller from ServiceLocator. Setting listener puts the same object
 * into the controller's load, show and reward slots, so one Listener receives all three kinds of
 * callback. The expiration listener goes into its own slot and must be set separately.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.api.listeners.ExpirationListener
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.internal.FullscreenAdController
import com.weldedor.android.xmediator.core.internal.ServiceLocator

/**
 * A rewarded ad of one placement: load it, show it once, destroy it when done. [listener] hears how
 * its load and show go.
 */
public class Rewarded internal constructor(private val controller: FullscreenAdController) {

    /** What the ad tells the app; every callback does nothing unless overridden. */
    public interface Listener : LoadListener, ShowListener {
        /**
         * Receives the per-bidder outcomes of a load's prebidding round, and does nothing by
         * default.
         */
        public fun onPrebiddingFinished(result: PrebiddingResults) {}

        /** The viewer earned the reward. */
        public fun onEarnedReward() {}
    }

    public var listener: Listener? = null
        set(value) {
            // Storing the value in the backing field lets the getter return what was set. Setting
            // null clears all three controller slots at once.
            field = value
            controller.loadListener = value
            controller.showListener = value
            controller.rewardListener = value
        }

    /** Told when the loaded ad expires before it is shown. */
    public fun setExpirationListener(listener: ExpirationListener?) {
        controller.expirationListener = listener
    }

    public fun load() {
        // Passes a fresh, empty CustomProperties, so both load overloads reach controller.load the
        // same way.
        load(CustomProperties())
    }

    public fun load(customProperties: CustomProperties) {
        controller.load(customProperties)
    }

    /** Loads without custom properties, as the simplified API does. */
    internal fun performLoad() {
        load()
    }

    public fun isReady(): Boolean = controller.isReady()

    /**
     * The answer comes from the controller's isSpaceCapped for the given ad space.
     */
    public fun isAdSpaceCapped(adSpace: String): Boolean = controller.isSpaceCapped(adSpace)

    public fun show(activity: Activity) {
        // Passes null as the ad space when the caller names none.
        controller.show(activity, null)
    }

    public fun show(activity: Activity, adSpace: String) {
        controller.show(activity, adSpace)
    }

    public fun destroy() {
        controller.destroy()
    }

    public companion object {
        @JvmStatic
        public fun create(placementId: String): Rewarded = createFrom(placementId, null)

        /** Builds the ad; one made through a public SDK surface is told to the health check. */
        internal fun createFrom(placementId: String, sdkInterface: SdkInterface?): Rewarded {
            // Only a non-null sdkInterface is reported. create passes null, so ads made through
            // create are never reported to HealthCheck.
            sdkInterface?.let { HealthCheck.adCreated(it, placementId, AdType.REWARDED) }
            return Rewarded(ServiceLocator.createFullscreenAd(AdType.REWARDED, placementId))
        }
    }
}
