/*
 * Declares the events a health check collector receives, one method per SDK call or lifecycle
 * step, each taking first the SdkInterface the call came through. HealthCheck implements it by
 * passing each call to another implementation, such as a buffering or a no-op one.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent
import com.drabenex.xmediator.core.api.entities.AppEvent
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.PurchaseEvent
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.internal.InitPartner

internal interface HealthCheckCollector {
    fun initStarted(
        sdkInterface: SdkInterface,
        initSettings: InitSettings,
        appKey: String?,
    )

    /**
     * partners lists the InitPartner entries given at completion; initFailed carries no detail
     * beyond the SdkInterface.
     */
    fun initCompleted(
        sdkInterface: SdkInterface,
        partners: List<InitPartner>,
    )

    fun initFailed(sdkInterface: SdkInterface)

    fun adapterAlreadyInitialized(
        sdkInterface: SdkInterface,
        name: String,
    )

    fun adCreated(
        sdkInterface: SdkInterface,
        placementId: String,
        adType: AdType,
    )

    /**
     * placementId is nullable here, as in adShown and adClosed, while adCreated and loadRequested
     * require one.
     */
    fun isReadyChecked(
        sdkInterface: SdkInterface,
        placementId: String?,
        adType: AdType,
        result: Boolean,
    )

    fun loadRequested(
        sdkInterface: SdkInterface,
        placementId: String,
        adType: AdType,
    )

    /**
     * adSpace is optional here, unlike in isAdSpaceCappedChecked where it is required.
     */
    fun adShown(
        sdkInterface: SdkInterface,
        placementId: String?,
        adType: AdType,
        adSpace: String?,
    )

    fun adClosed(
        sdkInterface: SdkInterface,
        placementId: String?,
        adType: AdType,
    )

    fun eventTracked(
        sdkInterface: SdkInterface,
        appEvent: AppEvent,
    )

    fun userPropertiesChanged(
        sdkInterface: SdkInterface,
        userProperties: UserProperties,
    )

    fun adOpportunityTracked(
        sdkInterface: SdkInterface,
        adOpportunityEvent: AdOpportunityEvent,
    )

    fun purchaseTracked(
        sdkInterface: SdkInterface,
        purchaseEvent: PurchaseEvent,
    )

    /**
     * result carries the outcome of the checked call, as in isReadyChecked and
     * isInitializedChecked.
     */
    fun isAdSpaceCappedChecked(
        sdkInterface: SdkInterface,
        adSpace: String,
        adType: AdType,
        result: Boolean,
    )

    fun isInitializedChecked(
        sdkInterface: SdkInterface,
        result: Boolean,
    )
}
