/*
 * Picks the eCPM for a load. When the adapter's extras hold reported_ecpm and its string form
 * parses as a Float, that value wins and the swap is logged at debug. Otherwise the given ecpm
 * comes back: an extra of "1.25" gives 1.25, while "abc" or a missing key returns the input.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/** The eCPM of an instance's load: the one its adapter reported with the load (`reported_ecpm`), else the instance's own. */
internal object ScoreCalculator {
    @JvmStatic
    fun calculateEcpm(loadInfo: AdapterLoadInfo, ecpm: Float, instanceName: String): Float {
        val reported = loadInfo.extras["reported_ecpm"]?.toString()?.toFloatOrNull() ?: return ecpm
        XMediatorLogger.debug(Category.tag) { "$instanceName: ecpm=$ecpm was replaced by reported_ecpm=$reported" }
        return reported
    }
}
