// Stand-in for an ad-quality vendor's service, the class that the backend's "ad_quality" entry names and
// that AdQualityServiceInitializer loads by name. It watches the ads that the adapters hand it and blocks
// them only when told to (block): each watched ad of the ad unit is told through the listener that its
// adapter started the watch with, and can no longer show. It never replaces an ad.
package com.weldedor.android.xmediator.adquality

import android.content.Context
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityServiceConfiguration
import com.drabenex.xmediator.core.domain.adquality.domain.service.AdQualityService
import java.util.concurrent.CopyOnWriteArrayList

class StandInAdQualityService : AdQualityService {
    override val sdkVersion: String = "1.0.0"
    override val adapterVersion: String = "1.0.0"

    override fun initialize(context: Context, configuration: AdQualityServiceConfiguration) = Unit

    override fun monitor(info: AdQualityAdInfo): AdQualityAdMonitor = Monitor(info).also { monitors += it }

    private class Monitor(val info: AdQualityAdInfo) : AdQualityAdMonitor {
        @Volatile var listener: AdQualityAdMonitorListener? = null
        @Volatile var blocked = false

        /** The adapter's own listener object is handed back: the stand-in observes nothing of the ad's events. */
        override fun start(listener: AdQualityAdMonitorListener, ad: Any): Any {
            this.listener = listener
            return ad
        }

        override val adToShow: Any? = null

        override fun canShow(): Boolean = !blocked
    }

    companion object {
        private val monitors = CopyOnWriteArrayList<Monitor>()

        /** Blocks every watched, not yet blocked ad of [adUnitId] for [reason]; the number of ads blocked. */
        @JvmStatic
        fun block(adUnitId: String, reason: String): Int =
            monitors.filter { it.info.adUnitId == adUnitId && !it.blocked && it.listener != null }.onEach {
                it.blocked = true
                it.listener?.onAdBlocked(it.info, AdQualityAdBlockedInfo(reason))
            }.size
    }
}
