/*
 * Per-placement registry behind the simplified fullscreen API. A placement's first load creates
 * its auto-loading listener with its own retry scheduler, and the listener is kept for the life of
 * this object. Later loads reuse that listener, which builds an ad only when it has none. The
 * readiness checks, the capping check and show all read each listener's current wrapper, and each
 * check reports its answer to the health check.
 */
package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.toIdString
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.internal.EventDefaults
import com.weldedor.android.xmediator.core.internal.PausableTaskScheduler
import com.weldedor.android.xmediator.core.internal.RetryScheduler
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import java.util.UUID

/**
 * What the three fullscreen facades share: one auto-loading ad per placement, in the order the
 * placements were first loaded, built by the facade's wrapper factory.
 */
internal class AutoLoadingFullscreenAds(
    private val adType: AdType,
    private val wrapperFactory: FullscreenWrapperFactory<*>,
    private val eventNotifier: FullscreenEventNotifier<*>,
) {
    /**
     * Insertion order is first-load order, and it decides which placement show picks when none is
     * named. Placements are never removed, so a placement stays listed even after its ads fail.
     */
    private val placements = LinkedHashMap<String, AutoLoadingFullscreenListener>()

    fun load(placementId: String) {
        HealthCheck.loadRequested(SdkInterface.Simplified, placementId, adType)
        internalLoad(placementId)
    }

    /** Loads without telling the health check, for loads the SDK starts itself. */
    fun internalLoad(placementId: String) {
        // getOrPut builds the listener and scheduler only for a new placement. load is called
        // either way and does nothing once the placement has a wrapper.
        placements.getOrPut(placementId) {
            // Each placement's scheduler gets the default backoff and a task named after the ad
            // type plus a random id, and it is handed the connectivity state manager.
            val retryScheduler = RetryScheduler(
                EventDefaults.defaultBackoff,
                PausableTaskScheduler("${adType.value}-SI-Retry", toIdString(UUID.randomUUID()), ServiceLocator.connectivityStateManager)
            )
            AutoLoadingFullscreenListener(placementId, wrapperFactory, retryScheduler)
        }.load()
    }

    /**
     * An unknown placement, or one whose ad is not ready, answers false, and that false is still
     * reported to the health check.
     */
    fun isReady(placementId: String): Boolean =
        (placements[placementId]?.wrapper?.isReady() ?: false).also {
            HealthCheck.isReadyChecked(SdkInterface.Simplified, placementId, adType, it)
        }

    /**
     * True if any placement's ad is ready; the answer is reported to the health check with a null
     * placement.
     */
    fun isReady(): Boolean =
        placements.values.any { it.wrapper?.isReady() == true }.also {
            HealthCheck.isReadyChecked(SdkInterface.Simplified, null, adType, it)
        }

    /**
     * Capped when the gateway's result lists anything in blockedBy; an empty list means the ad
     * space is not capped. The check runs on the caller's thread.
     */
    fun isAdSpaceCapped(adSpace: String): Boolean =
        ServiceLocator.cappingGateway.checkBlocking(adType, adSpace).blockedBy.isNotEmpty().also {
            HealthCheck.isAdSpaceCappedChecked(SdkInterface.Simplified, adSpace, adType, it)
        }

    /**
     * Without a placement, shows the first ready one, else the first loaded one, whose ad then
     * reports why it can't show; a placement never loaded fails with NotRequested.
     */
    fun show(placementId: String?, activity: Activity, adSpace: String?) {
        // Example: with placements A (not ready) and B (ready) loaded in that order, a null id
        // picks B; if neither is ready it picks A, and A's own show reports the failure. A named
        // placement is used as is, ready or not.
        val placement = if (placementId != null) {
            placements[placementId]
        } else {
            placements.values.firstOrNull { it.wrapper?.isReady() == true } ?: placements.values.firstOrNull()
        }
        val wrapper = placement?.wrapper
        if (wrapper == null) {
            XMediatorLogger.warning(Category.autoloadingAd) {
                "Cannot show ${adType.longName}: placement ${placementId ?: "(any)"} was never loaded."
            }
            // With no placement named there is no id to report the failure against, so only the
            // warning is logged.
            placementId?.let { eventNotifier.onFailedToShow(it, ShowError.NotRequested) }
            return
        }
        wrapper.show(activity, adSpace)
    }
}
