/*
 * Relays purchase, ad-opportunity and app events from Unity-side DTOs to
 * XMediatorAds.eventTracker, submitting each track call through mainThreadExecutor. Purchase and
 * app DTOs are converted inside the submitted block, so they are converted on the executor's
 * thread. Ad-opportunity DTOs are converted first on the calling thread, so a DTO that cannot be
 * converted is logged instead of being tracked.
 */
package com.weldedor.android.xmediator.unityproxy.events

import com.drabenex.android.xmediator.unityproxy.dto.AdOpportunityEventDto
import com.drabenex.android.xmediator.unityproxy.dto.AppEventDto
import com.drabenex.android.xmediator.unityproxy.dto.PurchaseEventDto
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.unityproxy.utils.UnityProxy
import java.util.concurrent.Executor

/**
 * Entry point for the Unity side to forward purchase, ad-opportunity and app events to the tracker
 * returned by XMediatorAds.eventTracker.
 */
object EventTrackerProxy {

    /**
     * Every track call in this object goes through this executor; it is declared var, but nothing
     * in this object reassigns it.
     */
    private var mainThreadExecutor: Executor = MainThreadExecutor

    @JvmStatic
    fun trackPurchase(purchaseEventDto: PurchaseEventDto) {
        runOnMainThread {
            XMediatorAds.eventTracker
                .track(purchaseEventDto.toPurchaseEvent())
        }
    }

    @JvmStatic
    fun trackAdOpportunity(adOpportunityEventDto: AdOpportunityEventDto) {
        // A null result, as for an unknown adType, never reaches the executor; the only effect is
        // a warning on the UnityProxy category.
        adOpportunityEventDto.toAdOpportunityEvent()?.let { event ->
            runOnMainThread {
                XMediatorAds.eventTracker
                    .track(event)
            }
        } ?: XMediatorLogger.warning(Category.UnityProxy) {
            "Attempted to track adOpportunity for unknown ad type: ${adOpportunityEventDto.adType}"
        }
    }

    @JvmStatic
    fun trackAppEvent(appEventDto: AppEventDto) {
        runOnMainThread {
            XMediatorAds.eventTracker
                .track(appEventDto.toAppEvent())
        }
    }

    private fun runOnMainThread(block: () -> Unit) {
        mainThreadExecutor.execute { block() }
    }
}
