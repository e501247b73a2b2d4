/*
 * Wraps a fullscreen delegate so it can serve as an interstitial in the mediation flow. onLoad
 * first checks that the activity still exists, then claims the unit id in a set shared by every
 * interstitial instance, and only then passes the load listener and params to the delegate.
 * onShowed attaches the show listener and shows the ad. onDestroy frees the unit id and destroys
 * the delegate, but only if this instance made the claim. isReady is answered by the delegate.
 */
package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.utils.mintegral
import java.lang.ref.WeakReference

internal class MintegralInterstitialAdapter(
    private val loadParams: MintegralLoadParams,
    private val activityWeakReference: WeakReference<Activity>,
    private val fullScreenCustomAdapter: FullScreenCustomAdapter,
) : InterstitialAdapter() {

    companion object {
        // Unit ids currently loaded by an interstitial adapter; a unit id can only be loaded once at a time.
        private val adUnitsInUse = HashSet<String>()
    }

    /**
     * True only after this instance's own onLoad claimed the unit id. A second adapter that failed
     * with ALREADY_LOADED stays false, so its onDestroy cannot free the id the first adapter still
     * holds.
     */
    private var wasAdded = false

    override fun isReady(): Boolean = fullScreenCustomAdapter.isReady()

    override fun onLoad() {
        XMediatorLogger.debug(Category.mintegral) { "call onLoad unitId: ${loadParams.unitId}" }

        val activity = activityWeakReference.get()
        val unitId = loadParams.unitId

        if (activity == null) {
            XMediatorLogger.debug(Category.mintegral) { "MISSING_ACTIVITY unitId: ${loadParams.unitId}" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = "MISSING_ACTIVITY"))
        } else if (adUnitsInUse.add(unitId)) {
            wasAdded = true
            loadFullscreen(activity)
        } else {
            XMediatorLogger.debug(Category.mintegral) { "ALREADY_LOADED unitId: ${loadParams.unitId}" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = "ALREADY_LOADED"))
        }
    }

    private fun loadFullscreen(activity: Activity) {
        // The listener is attached before load so the delegate's load callbacks reach this
        // adapter's listener.
        fullScreenCustomAdapter.setLoadListener(loadListener)
        fullScreenCustomAdapter.load(activity, loadParams)
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.mintegral) { "call onShowed unitId: ${loadParams.unitId}" }

        fullScreenCustomAdapter.setShowListener(showListener)
        fullScreenCustomAdapter.show()
    }

    override fun onDestroy() {
        XMediatorLogger.debug(Category.mintegral) { "call onDestroy unitId: ${loadParams.unitId}" }

        // If the activity was gone or the id was taken, nothing was claimed or loaded, so nothing
        // is freed or destroyed.
        if (wasAdded) {
            adUnitsInUse.remove(loadParams.unitId)
            fullScreenCustomAdapter.destroy()
        }
    }
}
