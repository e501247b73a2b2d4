/*
 * Records SDK activity as timestamped health-check events and, when the gate allows, re-analyzes
 * the whole stored history after each new event. Every public callback builds its event through
 * dispatchEvent, which drops it while the gate is Disabled and otherwise queues it on an unbounded
 * channel. One coroutine, started at construction, drains that channel in send order. For each
 * event it appends it to the repository, then runs analyzeAndProject to refresh issues, log them,
 * hand the resulting state to the report service and possibly the badge notifier. The companion
 * object holds stateless factories that map callback arguments onto event types.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.collector

import android.content.Context
import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent
import com.drabenex.xmediator.core.api.entities.AppEvent
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.PurchaseEvent
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.mediation.adapters.DebuggingSuiteSupport
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.badge.HealthCheckBadgeNotifier
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheckCollector
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.AdClosedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.AdCreatedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.AdOpportunityTrackedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.AdShownEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.AdapterAlreadyInitializedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.EventTrackedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.InitCompletedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.InitFailedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.InitStartedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.IsAdSpaceCappedCheckedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.IsInitializedCheckedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.IsReadyCheckedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.LoadRequestedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.PurchaseTrackedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.UserPropertiesChangedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckGateResolver
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckGateState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.report.HealthCheckReportService
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.report.healthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckRepository
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer.HealthCheckAnalyzerFactory
import com.weldedor.android.xmediator.core.internal.Clock
import com.weldedor.android.xmediator.core.internal.MediationKey
import com.weldedor.android.xmediator.core.internal.InitPartner
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * The default scope pairs a SupervisorJob with IO limited to parallelism 1, so the consumer's work
 * never runs on two threads at once; a scope passed in by the caller decides threading instead.
 */
internal class DefaultHealthCheckCollector(
    private val gateResolver: HealthCheckGateResolver,
    private val timeProvider: Clock,
    private val analyzerFactory: HealthCheckAnalyzerFactory,
    private val repository: HealthCheckRepository,
    private val reportService: HealthCheckReportService,
    private val badgeNotifier: HealthCheckBadgeNotifier,
    private val applicationContext: Context,
    coroutineScope: CoroutineScope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO.limitedParallelism(1)
    )
) : HealthCheckCollector {

    /**
     * Unbounded capacity means trySend in dispatchEvent neither suspends nor drops for lack of
     * space, so callers are never blocked by a slow analysis; in exchange the queue grows without
     * limit if the consumer falls behind.
     */
    private val eventChannel = Channel<HealthCheckEvent>(capacity = Channel.UNLIMITED)

    init {
        // Launched once per instance; the for loop suspends while the channel is empty and handles
        // one event at a time, so repository writes and analyses from this collector never
        // overlap.
        coroutineScope.launch {
            for (event in eventChannel) {
                XMediatorLogger.debug(Category.healthCheck) { "Collecting event: $event" }
                repository.appendEvent(event)
                // The gate is read per event, and events are stored even when analysis is off, so
                // a later analysis still sees the full history because analyzeAndProject reads
                // repository.getEvents() rather than only the newest event.
                val gateState = gateResolver.gateState.value
                if (gateState is HealthCheckGateState.Enabled && gateState.analysisEnabled) {
                    analyzeAndProject()
                }
            }
        }
    }

    /**
     * Runs on the consumer coroutine after each stored event while analysis is enabled; a fresh
     * analyzer is created from the factory on every run and fed the entire event list, so results
     * reflect all events so far.
     */
    private fun analyzeAndProject() {
        val analyzer = analyzerFactory.create(applicationContext)
        val analysis = analyzer.analyze(repository.getEvents())
        // The issue states returned by the repository, combined with its initFailed flag, form the
        // published state, while the log below uses the raw analysis list.
        val issueStates = repository.updateIssues(analysis)

        val healthCheckState = HealthCheckState.of(
            issueStates,
            repository.initFailed.value
        )

        logIssuesBySeverity(analysis)

        // The report service receives every computed state and its own method decides whether
        // anything is published.
        reportService.autoPublishIfNeeded(healthCheckState)

        // The gate is read again instead of reusing the value checked in the loop, so a change
        // made during analysis already applies here; the badge needs the gate enabled with both
        // debuggingSuiteEnabled and autoBadgeEnabled set.
        val gateState = gateResolver.gateState.value
        if (
            gateState is HealthCheckGateState.Enabled &&
            gateState.debuggingSuiteEnabled &&
            gateState.autoBadgeEnabled
        ) {
            badgeNotifier.notifyIfNeeded(healthCheckState)
        }
    }

    /**
     * Events are built through a provider lambda, so a Disabled gate skips both the clock read and
     * the event construction; any other gate state queues the event.
     */
    private fun dispatchEvent(eventProvider: (now: Long) -> HealthCheckEvent) {
        if (gateResolver.gateState.value is HealthCheckGateState.Disabled) {
            XMediatorLogger.debug(Category.healthCheck) { "HealthCheck disabled, ignoring event" }
            return
        }

        // The timestamp is taken on the caller's thread at call time, so an event records when the
        // callback happened, not when the consumer later reaches it.
        val now = timeProvider.now()
        val event = eventProvider(now)

        // The trySend result is ignored; with unlimited capacity it fails only once the channel is
        // closed.
        eventChannel.trySend(event)
    }

    override fun adClosed(
        sdkInterface: SdkInterface,
        placementId: String?,
        adType: AdType,
    ) {
        dispatchEvent { now -> createAdClosedEvent(sdkInterface, placementId, adType, now) }
    }

    override fun adCreated(
        sdkInterface: SdkInterface,
        placementId: String,
        adType: AdType,
    ) {
        dispatchEvent { now -> createAdCreatedEvent(sdkInterface, placementId, adType, now) }
    }

    override fun adOpportunityTracked(
        sdkInterface: SdkInterface,
        adOpportunityEvent: AdOpportunityEvent,
    ) {
        dispatchEvent { now ->
            createAdOpportunityTrackedEvent(sdkInterface, adOpportunityEvent, now)
        }
    }

    override fun adShown(
        sdkInterface: SdkInterface,
        placementId: String?,
        adType: AdType,
        adSpace: String?,
    ) {
        dispatchEvent { now ->
            createAdShownEvent(sdkInterface, placementId, adType, adSpace, now)
        }
    }

    override fun adapterAlreadyInitialized(
        sdkInterface: SdkInterface,
        name: String
    ) {
        dispatchEvent { now ->
            createAdapterAlreadyInitializedEvent(sdkInterface, name, now)
        }
    }

    override fun eventTracked(sdkInterface: SdkInterface, appEvent: AppEvent) {
        dispatchEvent { now ->
            createEventTrackedEvent(sdkInterface, appEvent, now)
        }
    }

    override fun initCompleted(sdkInterface: SdkInterface, partners: List<InitPartner>) {
        // Reports every partner whose base SDK is already initialized as an already initialized adapter
        partners.forEach partnerLoop@{ item ->
            val adapter = try {
                (Class.forName(item.classname).newInstance() as? DebuggingSuiteSupport)
            } catch (exc: Exception) {
                null
            }
            // The partner class is created by reflection through its no-arg constructor; any
            // exception (missing class, no usable constructor) or a class that is not
            // DebuggingSuiteSupport gives null, and null or false skips just this partner without
            // ending the loop.
            if (adapter?.isBaseSdkInitialized(applicationContext) != true) return@partnerLoop
            // med_key must be a String; it is lowercased with Locale.ENGLISH so the match does not
            // depend on the device locale, e.g. "Foo" matches an entry named "foo"; a missing,
            // non-String or unmatched value skips the partner.
            val mediationKey = item.params["med_key"]
                ?.takeIf { it is String }
                ?.let { it as String }
                ?.let { name -> MediationKey.all.find { item -> item.name == name.lowercase(Locale.ENGLISH) } }
                ?: return@partnerLoop
            // Going through the public callback applies the gate check per partner; these events
            // are tagged Simplified whatever sdkInterface was passed, and are queued before the
            // InitCompletedEvent below, so the consumer stores them first.
            adapterAlreadyInitialized(SdkInterface.Simplified, mediationKey.name)
        }
        dispatchEvent { now ->
            createInitCompletedEvent(sdkInterface, now)
        }
    }

    override fun initFailed(sdkInterface: SdkInterface) {
        dispatchEvent { now -> createInitFailedEvent(sdkInterface, now) }
    }

    override fun initStarted(
        sdkInterface: SdkInterface,
        initSettings: InitSettings,
        appKey: String?,
    ) {
        dispatchEvent { now ->
            createInitStartedEvent(sdkInterface, initSettings, appKey, now)
        }
    }

    override fun isAdSpaceCappedChecked(
        sdkInterface: SdkInterface,
        adSpace: String,
        adType: AdType,
        result: Boolean,
    ) {
        dispatchEvent { now ->
            createIsAdSpaceCappedCheckedEvent(sdkInterface, adSpace, adType, result, now)
        }
    }

    override fun isInitializedChecked(
        sdkInterface: SdkInterface,
        result: Boolean
    ) {
        dispatchEvent { now ->
            createIsInitializedCheckedEvent(sdkInterface, result, now)
        }
    }

    override fun isReadyChecked(
        sdkInterface: SdkInterface,
        placementId: String?,
        adType: AdType,
        result: Boolean
    ) {
        dispatchEvent { now ->
            createIsReadyCheckedEvent(sdkInterface, placementId, adType, result, now)
        }
    }

    override fun loadRequested(
        sdkInterface: SdkInterface,
        placementId: String,
        adType: AdType
    ) {
        dispatchEvent { now ->
            createLoadRequestedEvent(sdkInterface, placementId, adType, now)
        }
    }

    override fun purchaseTracked(sdkInterface: SdkInterface, purchaseEvent: PurchaseEvent) {
        dispatchEvent { now ->
            createPurchaseTrackedEvent(sdkInterface, purchaseEvent, now)
        }
    }

    override fun userPropertiesChanged(sdkInterface: SdkInterface, userProperties: UserProperties) {
        dispatchEvent { now ->
            createUserPropertiesChangedEvent(sdkInterface, userProperties, now)
        }
    }

    /**
     * Each factory copies its arguments plus the timestamp into one event type and keeps no state,
     * so they are safe to call from any caller thread.
     */
    companion object {

        private fun createAdCreatedEvent(
            sdkInterface: SdkInterface,
            placementId: String,
            adType: AdType,
            now: Long
        ): HealthCheckEvent = AdCreatedEvent(
            now,
            sdkInterface,
            placementId,
            adType,
        )

        /**
         * Only the ad type and ad space are taken from the AdOpportunityEvent; its other fields do
         * not reach the event.
         */
        private fun createAdOpportunityTrackedEvent(
            sdkInterface: SdkInterface,
            adOpportunityEvent: AdOpportunityEvent,
            now: Long
        ): HealthCheckEvent = AdOpportunityTrackedEvent(
            now,
            sdkInterface,
            adOpportunityEvent.adType,
            adOpportunityEvent.adSpace,
        )

        private fun createIsReadyCheckedEvent(
            sdkInterface: SdkInterface,
            placementId: String?,
            adType: AdType,
            result: Boolean,
            now: Long
        ): HealthCheckEvent = IsReadyCheckedEvent(
            now,
            sdkInterface,
            placementId,
            adType,
            result
        )

        private fun createInitFailedEvent(
            sdkInterface: SdkInterface,
            now: Long
        ): HealthCheckEvent = InitFailedEvent(now, sdkInterface)

        private fun createAdapterAlreadyInitializedEvent(
            sdkInterface: SdkInterface,
            name: String,
            now: Long
        ): HealthCheckEvent = AdapterAlreadyInitializedEvent(now, sdkInterface, name)

        private fun createInitCompletedEvent(sdkInterface: SdkInterface, now: Long): HealthCheckEvent {
            return InitCompletedEvent(now, sdkInterface)
        }

        private fun createAdClosedEvent(
            sdkInterface: SdkInterface,
            placementId: String?,
            adType: AdType,
            now: Long
        ): HealthCheckEvent = AdClosedEvent(now, sdkInterface, placementId, adType)

        /**
         * Nested settings are flattened: the user id is null when no user properties were given,
         * and the CMP automation flag becomes false when consent information is absent, so the
         * event always carries a Boolean.
         */
        private fun createInitStartedEvent(
            sdkInterface: SdkInterface,
            initSettings: InitSettings,
            appKey: String?,
            now: Long
        ): HealthCheckEvent = InitStartedEvent(
            now,
            sdkInterface,
            initSettings.test,
            initSettings.verbose,
            initSettings.userProperties?.userId,
            appKey,
            initSettings.consentInformation?.isCMPAutomationEnabled ?: false
        )

        private fun createLoadRequestedEvent(
            sdkInterface: SdkInterface,
            placementId: String,
            adType: AdType,
            now: Long
        ): HealthCheckEvent = LoadRequestedEvent(
            now,
            sdkInterface,
            placementId,
            adType
        )

        private fun createIsAdSpaceCappedCheckedEvent(
            sdkInterface: SdkInterface,
            adSpace: String,
            adType: AdType,
            result: Boolean,
            now: Long
        ): HealthCheckEvent = IsAdSpaceCappedCheckedEvent(
            now,
            sdkInterface,
            adSpace,
            adType,
            result
        )

        private fun createIsInitializedCheckedEvent(
            sdkInterface: SdkInterface,
            result: Boolean,
            now: Long
        ): HealthCheckEvent = IsInitializedCheckedEvent(now, sdkInterface, result)

        private fun createAdShownEvent(
            sdkInterface: SdkInterface,
            placementId: String?,
            adType: AdType,
            adSpace: String?,
            now: Long
        ): HealthCheckEvent = AdShownEvent(
            now,
            sdkInterface,
            placementId,
            adType,
            adSpace,
        )

        /**
         * An empty custom-property map is turned into null, so an event without custom properties
         * carries null rather than an empty map.
         */
        private fun createUserPropertiesChangedEvent(
            sdkInterface: SdkInterface,
            userProperties: UserProperties,
            timestamp: Long
        ): HealthCheckEvent = UserPropertiesChangedEvent(
            timestamp,
            sdkInterface,
            userProperties.userId,
            userProperties.customProperties.all.takeIf {
                it.isNotEmpty()
            }
        )

        /**
         * Properties that are null and properties that are empty both end up as null in the event,
         * the same rule used for user properties.
         */
        private fun createEventTrackedEvent(
            sdkInterface: SdkInterface,
            appEvent: AppEvent,
            timestamp: Long
        ): HealthCheckEvent = EventTrackedEvent(
            timestamp,
            sdkInterface,
            appEvent.name,
            appEvent.properties?.all?.takeIf { it.isNotEmpty() }
        )

        /**
         * Amount and currency are joined into one text with a space between, e.g. amount 4.99 and
         * currency "USD" give "4.99 USD".
         */
        private fun createPurchaseTrackedEvent(
            sdkInterface: SdkInterface,
            purchaseEvent: PurchaseEvent,
            timestamp: Long
        ): HealthCheckEvent = PurchaseTrackedEvent(
            timestamp,
            sdkInterface,
            purchaseEvent.sku,
            purchaseEvent.name,
            "${purchaseEvent.amount} ${purchaseEvent.currency}"
        )

        /**
         * Logs one debug line with the total issue count followed by the issue ids under each of
         * the three severities, e.g. "3 issues - Critical: a - Warning: b,c - Info: (none)".
         */
        private fun logIssuesBySeverity(analysis: List<HealthCheckIssueState>) {
            // groupBy leaves out severities that have no issues, and describeIssuesBySeverity
            // shows those missing keys as "(none)".
            val issuesBySeverity = analysis.groupBy { issue -> issue.severity }

            XMediatorLogger.debug(Category.healthCheck) {
                buildString {
                    append("HealthCheck analysis completed: ")
                    append("${analysis.size} issues - ")
                    append("Critical: ${issuesBySeverity.describeIssuesBySeverity(HealthCheckIssueSeverity.CRITICAL)} - ")
                    append("Warning: ${issuesBySeverity.describeIssuesBySeverity(HealthCheckIssueSeverity.WARNING)} - ")
                    append("Info: ${issuesBySeverity.describeIssuesBySeverity(HealthCheckIssueSeverity.INFO)}")
                }
            }
        }

        /**
         * Joins the ids of one severity with commas and no spaces, e.g. WARNING issues with ids
         * "a" and "b" give "a,b"; a severity absent from the map gives "(none)".
         */
        private fun Map<HealthCheckIssueSeverity, List<HealthCheckIssueState>>.describeIssuesBySeverity(
            severity: HealthCheckIssueSeverity,
        ): String = get(severity)?.joinToString(separator = ",") { it.id } ?: "(none)"
    }
}
