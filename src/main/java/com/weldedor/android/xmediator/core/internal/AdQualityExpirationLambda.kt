package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.ExpirationReason

/**
 * Reports an ad that expired because it was blocked by ad quality as a plugin event.
 *
 * @param ad The load result of the expired ad.
 * @param tracker The [ExpirationTracker] instance providing access to config and event sink.
 * @param adapterInfo The [AdapterExpirationInfo] carrying the expiration reason and adapter info.
 */
internal class AdQualityExpirationLambda(
    private val ad: InternalLoadResult,
    private val tracker: ExpirationTracker,
    private val adapterInfo: AdapterExpirationInfo,
) {
    suspend fun invoke() {
        val serviceName = AdQualityServiceProvider.name.orEmpty()
        // The cast throws if the reason is not BlockedByAdQuality, so callers must only use this
        // for that case.
        val reason = (adapterInfo.reason as ExpirationReason.BlockedByAdQuality).reason
        val waterfall = AdLoader2(ad.adType).loadAd(ad)
        val event = AdQualityEvent(serviceName, reason, waterfall)
        // A null first argument is passed; the event is filed under the plugin type.
        val commonData = tracker.configProvider.createSession(null, EventType.Plugin, event)
        // The event is appended only after the waterfall info has been gathered.
        tracker.eventSink.append(commonData)
    }
}
