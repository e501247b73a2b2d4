/*
 * Wraps a fullscreen delegate so it can serve as a rewarded ad. It follows the same load, show and
 * destroy steps as the interstitial adapter and adds a reward listener at show time. Its unit-id
 * set is its own companion field, separate from the interstitial one. So one unit id can be loaded
 * once as rewarded and once as interstitial at the same time, but not twice as rewarded. isReady
 * is answered by the delegate.
 */
package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.utils.mintegral
import java.lang.ref.WeakReference

internal class MintegralRewardedAdapter(
    private val loadParams: MintegralLoadParams,
    private val activityWeakReference: WeakReference<Activity>,
    private val fullScreenCustomAdapter: FullScreenCustomAdapter,
) : RewardedAdapter() {

    companion object {
        // Unit ids currently loaded by a rewarded adapter; a unit id can only be loaded once at a time.
        private val adUnitsInUse = HashSet<String>()
    }

    /**
     * Set only when this instance claimed the unit id. It stops a rejected duplicate from freeing
     * an id that another rewarded adapter still uses.
     */
    private var wasAdded = false

    override fun isReady(): Boolean = fullScreenCustomAdapter.isReady()

    override fun onLoad() {
        XMediatorLogger.debug(Category.mintegral) { "MintegralRewardedAdapter#onLoad unitId: ${loadParams.unitId}" }

        val activity = activityWeakReference.get()
        val unitId = loadParams.unitId

        if (activity == null) {
            XMediatorLogger.debug(Category.mintegral) { "MintegralRewardedAdapter#onLoad activity is null" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = "MISSING_ACTIVITY"))
        } else if (adUnitsInUse.add(unitId)) {
            wasAdded = true
            loadFullscreen(activity)
        } else {
            XMediatorLogger.debug(Category.mintegral) { "MintegralRewardedAdapter#onLoad ALREADY_LOADED" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = "ALREADY_LOADED"))
        }
    }

    private fun loadFullscreen(activity: Activity) {
        // The load listener is set before load so the delegate reports results to it.
        fullScreenCustomAdapter.setLoadListener(loadListener)
        fullScreenCustomAdapter.load(activity, loadParams)
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.mintegral) { "MintegralRewardedAdapter#onShowed unitId: ${loadParams.unitId}" }

        // The reward and show listeners are set before show() so callbacks raised during display
        // reach them.
        fullScreenCustomAdapter.setRewardedListener(rewardListener)
        fullScreenCustomAdapter.setShowListener(showListener)
        fullScreenCustomAdapter.show()
    }

    override fun onDestroy() {
        XMediatorLogger.debug(Category.mintegral) { "MintegralRewardedAdapter#onDestroy unitId: ${loadParams.unitId}" }

        // Only the instance that claimed the id releases it and destroys the delegate. A failed or
        // never-loaded adapter leaves both untouched.
        if (wasAdded) {
            adUnitsInUse.remove(loadParams.unitId)
            fullScreenCustomAdapter.destroy()
        }
    }
}
