/*
 * Buffers health-check callbacks made before a real collector is available, and later hands them
 * to one. Each override wraps its call and arguments in a closure and appends it to a thread-safe
 * queue instead of acting on it. replayTo then runs every queued closure against the given
 * collector in the order the closures were added. Replaying does not empty the queue, so a caller
 * that wants each event delivered once must call clear after replayTo. Events added in the
 * meantime stay queued until then.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.collector

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent
import com.drabenex.xmediator.core.api.entities.AppEvent
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.PurchaseEvent
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheckCollector
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.report.healthCheck
import com.weldedor.android.xmediator.core.internal.InitPartner
import java.util.concurrent.ConcurrentLinkedQueue

internal class PendingHealthCheckCollector : HealthCheckCollector {

    // Calls recorded until they are replayed to a real collector
    private val pendingEvents = ConcurrentLinkedQueue<(HealthCheckCollector) -> Unit>()

    /**
     * Nothing is forwarded here. The closure captures the arguments themselves, so the collector
     * that later receives the replay gets these same object references rather than copies taken at
     * call time.
     */
    override fun isAdSpaceCappedChecked(sdkInterface: SdkInterface, adSpace: String, adType: AdType, result: Boolean) {
        pendingEvents.add { it.isAdSpaceCappedChecked(sdkInterface, adSpace, adType, result) }
    }

    override fun isReadyChecked(sdkInterface: SdkInterface, placementId: String?, adType: AdType, result: Boolean) {
        pendingEvents.add { it.isReadyChecked(sdkInterface, placementId, adType, result) }
    }

    override fun isInitializedChecked(sdkInterface: SdkInterface, result: Boolean) {
        pendingEvents.add { it.isInitializedChecked(sdkInterface, result) }
    }

    override fun initStarted(sdkInterface: SdkInterface, initSettings: InitSettings, appKey: String?) {
        pendingEvents.add { it.initStarted(sdkInterface, initSettings, appKey) }
    }

    override fun initCompleted(sdkInterface: SdkInterface, partners: List<InitPartner>) {
        pendingEvents.add { it.initCompleted(sdkInterface, partners) }
    }

    override fun initFailed(sdkInterface: SdkInterface) {
        pendingEvents.add { it.initFailed(sdkInterface) }
    }

    override fun adCreated(sdkInterface: SdkInterface, placementId: String, adType: AdType) {
        pendingEvents.add { it.adCreated(sdkInterface, placementId, adType) }
    }

    override fun loadRequested(sdkInterface: SdkInterface, placementId: String, adType: AdType) {
        pendingEvents.add { it.loadRequested(sdkInterface, placementId, adType) }
    }

    override fun adShown(sdkInterface: SdkInterface, placementId: String?, adType: AdType, adSpace: String?) {
        pendingEvents.add { it.adShown(sdkInterface, placementId, adType, adSpace) }
    }

    override fun adClosed(sdkInterface: SdkInterface, placementId: String?, adType: AdType) {
        pendingEvents.add { it.adClosed(sdkInterface, placementId, adType) }
    }

    override fun eventTracked(sdkInterface: SdkInterface, appEvent: AppEvent) {
        pendingEvents.add { it.eventTracked(sdkInterface, appEvent) }
    }

    override fun purchaseTracked(sdkInterface: SdkInterface, purchaseEvent: PurchaseEvent) {
        pendingEvents.add { it.purchaseTracked(sdkInterface, purchaseEvent) }
    }

    override fun userPropertiesChanged(sdkInterface: SdkInterface, userProperties: UserProperties) {
        pendingEvents.add { it.userPropertiesChanged(sdkInterface, userProperties) }
    }

    override fun adOpportunityTracked(sdkInterface: SdkInterface, adOpportunityEvent: AdOpportunityEvent) {
        pendingEvents.add { it.adOpportunityTracked(sdkInterface, adOpportunityEvent) }
    }

    override fun adapterAlreadyInitialized(sdkInterface: SdkInterface, name: String) {
        pendingEvents.add { it.adapterAlreadyInitialized(sdkInterface, name) }
    }

    /**
     * Runs the closures in insertion order: if initStarted, adCreated and adShown were queued in
     * that order, the collector receives exactly those three calls in that order. The queue's
     * iterator is weakly consistent, so events appended on other threads during the replay may or
     * may not be delivered in this pass. An exception thrown by the target collector ends the loop
     * and leaves the later events undelivered in this pass.
     */
    fun replayTo(collector: HealthCheckCollector) {
        // The size is counted by walking the queue and is only a snapshot. Under concurrent adds
        // it can differ from the number of events actually replayed.
        XMediatorLogger.debug(Category.healthCheck) { "Flushing ${pendingEvents.size} pending events" }
        pendingEvents.forEach { it.invoke(collector) }
    }

    /**
     * Drops every buffered event. Calling it after replayTo keeps a later replay from delivering
     * the same events to a collector a second time.
     */
    fun clear() {
        pendingEvents.clear()
    }
}
