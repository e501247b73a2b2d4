/*
 * Process-wide entry point for health check events: every collector method forwards to whichever
 * collector is current. Until enable or disable is called, events go to a pending buffer. enable
 * replays that buffer into the given collector and switches to it, while disable switches to a
 * no-op collector and drops the buffer. The enabled flag marks that one of these decisions has
 * been made, so only the first call to enable or disable takes effect until clear resets the flag
 * and starts a fresh buffer.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent
import com.drabenex.xmediator.core.api.entities.AppEvent
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.PurchaseEvent
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.collector.NoOpHealthCheckCollector
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.collector.PendingHealthCheckCollector
import com.weldedor.android.xmediator.core.internal.InitPartner
import java.util.concurrent.atomic.AtomicBoolean

internal object HealthCheck : HealthCheckCollector {

    /**
     * false means no decision yet; compareAndSet lets only one caller of enable or disable pass
     * the check.
     */
    private val enabled = AtomicBoolean(false)

    // Buffers events until the health check is either enabled or disabled
    private var pendingCollector = PendingHealthCheckCollector()
    /**
     * Starts as the pending buffer; every override below reads this field on each call, so
     * reassigning it reroutes all later events.
     */
    private var collector: HealthCheckCollector = pendingCollector

    /**
     * Replaying before reassigning collector hands the buffered events to the new collector ahead
     * of events forwarded after the switch. The buffer is cleared afterwards because nothing is
     * routed to it any more.
     */
    internal fun enable(collector: HealthCheckCollector) {
        if (!enabled.compareAndSet(false, true)) return
        pendingCollector.replayTo(collector)
        this.collector = collector
        pendingCollector.clear()
    }

    /**
     * Events buffered so far are discarded rather than replayed.
     */
    internal fun disable() {
        if (!enabled.compareAndSet(false, true)) return
        collector = NoOpHealthCheckCollector
        pendingCollector.clear()
    }

    /**
     * Replaces the buffer with a new instance instead of clearing it and routes events back to it,
     * so a later enable or disable can run again.
     */
    internal fun clear() {
        enabled.set(false)
        pendingCollector = PendingHealthCheckCollector()
        collector = pendingCollector
    }

    /**
     * Like every override below, forwards its arguments unchanged to the current collector.
     */
    override fun initStarted(
        sdkInterface: SdkInterface,
        initSettings: InitSettings,
        appKey: String?,
    ) = collector.initStarted(sdkInterface, initSettings, appKey)

    override fun initCompleted(
        sdkInterface: SdkInterface,
        partners: List<InitPartner>,
    ) = collector.initCompleted(sdkInterface, partners)

    override fun initFailed(sdkInterface: SdkInterface) = collector.initFailed(sdkInterface)

    override fun adapterAlreadyInitialized(
        sdkInterface: SdkInterface,
        name: String,
    ) = collector.adapterAlreadyInitialized(sdkInterface, name)

    override fun adCreated(
        sdkInterface: SdkInterface,
        placementId: String,
        adType: AdType,
    ) = collector.adCreated(sdkInterface, placementId, adType)

    override fun isReadyChecked(
        sdkInterface: SdkInterface,
        placementId: String?,
        adType: AdType,
        result: Boolean,
    ) = collector.isReadyChecked(sdkInterface, placementId, adType, result)

    override fun loadRequested(
        sdkInterface: SdkInterface,
        placementId: String,
        adType: AdType,
    ) = collector.loadRequested(sdkInterface, placementId, adType)

    override fun adShown(
        sdkInterface: SdkInterface,
        placementId: String?,
        adType: AdType,
        adSpace: String?,
    ) = collector.adShown(sdkInterface, placementId, adType, adSpace)

    override fun adClosed(
        sdkInterface: SdkInterface,
        placementId: String?,
        adType: AdType,
    ) = collector.adClosed(sdkInterface, placementId, adType)

    override fun eventTracked(
        sdkInterface: SdkInterface,
        appEvent: AppEvent,
    ) = collector.eventTracked(sdkInterface, appEvent)

    override fun userPropertiesChanged(
        sdkInterface: SdkInterface,
        userProperties: UserProperties,
    ) = collector.userPropertiesChanged(sdkInterface, userProperties)

    override fun adOpportunityTracked(
        sdkInterface: SdkInterface,
        adOpportunityEvent: AdOpportunityEvent,
    ) = collector.adOpportunityTracked(sdkInterface, adOpportunityEvent)

    override fun purchaseTracked(
        sdkInterface: SdkInterface,
        purchaseEvent: PurchaseEvent,
    ) = collector.purchaseTracked(sdkInterface, purchaseEvent)

    override fun isAdSpaceCappedChecked(
        sdkInterface: SdkInterface,
        adSpace: String,
        adType: AdType,
        result: Boolean,
    ) = collector.isAdSpaceCappedChecked(sdkInterface, adSpace, adType, result)

    override fun isInitializedChecked(
        sdkInterface: SdkInterface,
        result: Boolean,
    ) = collector.isInitializedChecked(sdkInterface, result)
}
