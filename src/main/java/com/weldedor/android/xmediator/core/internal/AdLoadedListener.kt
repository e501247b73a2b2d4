/*
 * Handles a finished load transaction for a fullscreen ad controller. It logs an INFO line with
 * the controller's ad type, the lifecycle id of its current loaded ad, and the first adapter
 * instance's sub-network and eCPM. It then passes the result to the controller's notifyLoaded on
 * the controller's coroutine scope.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Level
import kotlinx.coroutines.launch

internal class AdLoadedListener(private val ad: FullscreenAdController) : TransactionListener {
    override fun onReport(t: InternalLoadResult) {
        // A controller with no loaded ad, or a config without a lifecycle, is logged as "unknown".
        val lifecycleId = ad.loadedAd?.config?.adLifecycle?.lifecycleId ?: "unknown"

        ad.logger.log(Level.INFO) { buildLoadedMessage(ad, lifecycleId, this, t) }
        // onReport returns as soon as this coroutine is launched, without waiting for notifyLoaded
        // to finish.
        ad.scope.launch {
            ad.notifyLoaded(t)
        }
    }

    private companion object {
        fun buildLoadedMessage(
            ad: FullscreenAdController,
            lifecycleId: String,
            listener: AdLoadedListener,
            t: InternalLoadResult,
        ): String =
            buildString {
                append(ad.adType.longName)
                append(" (lid:")
                append(lifecycleId)
                append(") ")
                val instance = t.firstAdapterInstance
                // With no adapter instance, the message reads "unknown (ecpm: 0.0)".
                val ecpm = instance?.ecpm ?: 0f
                val networkType = instance?.getMappedSubNetwork() ?: "unknown"
                append("Ad loaded changed - New: $networkType (ecpm: $ecpm)")
            }
    }
}
