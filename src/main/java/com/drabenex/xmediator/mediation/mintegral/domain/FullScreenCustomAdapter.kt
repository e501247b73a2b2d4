/*
 * Declares the contract for a full-screen ad that is loaded from MintegralLoadParams with an
 * Activity, then checked with isReady, shown and finally destroyed. Load and show outcomes go out
 * through listeners set beforehand, and both setters accept null.
 */
package com.drabenex.xmediator.mediation.mintegral.domain

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams

internal interface FullScreenCustomAdapter {
    fun load(activity: Activity, loadParams: MintegralLoadParams)
    fun setLoadListener(loadListener: LoadableListener?)
    fun setShowListener(showListener: AdapterShowListener?)
    fun isReady(): Boolean
    fun show()
    fun destroy()

    /**
     * Has an empty default body, so implementers without rewards need not override it, and a
     * listener passed here is ignored unless an implementer overrides it.
     */
    fun setRewardedListener(rewardListener: RewardListener?) {
    }
}
