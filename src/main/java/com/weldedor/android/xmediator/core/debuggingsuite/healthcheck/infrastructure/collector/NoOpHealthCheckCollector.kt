/*
 * Implements the health-check collector contract with every overridden callback doing nothing.
 * Code that reports SDK activity, such as readiness checks, initialization, the ad lifecycle and
 * tracked events, can then call a collector unconditionally and have those calls dropped. It holds
 * no state, so the calls need no order and have no effect.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.collector

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent
import com.drabenex.xmediator.core.api.entities.AppEvent
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.PurchaseEvent
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheckCollector
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.internal.InitPartner

/**
 * Declared as an object, so one shared instance serves every caller. Since it has no fields,
 * callers share nothing that has to be kept consistent.
 */
internal object NoOpHealthCheckCollector : HealthCheckCollector {
    /**
     * Each expression body returns Unit and ignores all its arguments, including the result flag.
     * Nothing passed here is kept, so it can never be replayed or reported later.
     */
    override fun isAdSpaceCappedChecked(sdkInterface: SdkInterface, adSpace: String, adType: AdType, result: Boolean) = Unit
    override fun isReadyChecked(sdkInterface: SdkInterface, placementId: String?, adType: AdType, result: Boolean) = Unit
    override fun isInitializedChecked(sdkInterface: SdkInterface, result: Boolean) = Unit
    override fun initStarted(sdkInterface: SdkInterface, initSettings: InitSettings, appKey: String?) = Unit
    override fun initCompleted(sdkInterface: SdkInterface, partners: List<InitPartner>) = Unit
    override fun initFailed(sdkInterface: SdkInterface) = Unit
    override fun adCreated(sdkInterface: SdkInterface, placementId: String, adType: AdType) = Unit
    override fun loadRequested(sdkInterface: SdkInterface, placementId: String, adType: AdType) = Unit
    override fun adShown(sdkInterface: SdkInterface, placementId: String?, adType: AdType, adSpace: String?) = Unit
    override fun adClosed(sdkInterface: SdkInterface, placementId: String?, adType: AdType) = Unit
    override fun eventTracked(sdkInterface: SdkInterface, appEvent: AppEvent) = Unit
    override fun purchaseTracked(sdkInterface: SdkInterface, purchaseEvent: PurchaseEvent) = Unit
    override fun userPropertiesChanged(sdkInterface: SdkInterface, userProperties: UserProperties) = Unit
    override fun adOpportunityTracked(sdkInterface: SdkInterface, adOpportunityEvent: AdOpportunityEvent) = Unit
    override fun adapterAlreadyInitialized(sdkInterface: SdkInterface, name: String) = Unit
}
