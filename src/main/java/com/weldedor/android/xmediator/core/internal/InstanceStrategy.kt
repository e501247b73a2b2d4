/*
 * Assembles one WaterfallRequest per call for a fixed placement and ad type. createRequest reads
 * the current session id, then suspends for device info and for the consent snapshot, and takes
 * the user properties. It pulls optional snapshots from whichever nullable sources were given. It
 * then combines them with the caller's lifecycle, bid results, tags and stats map. The metrics
 * provider is refreshed before its state is read, and every value is read anew on each call.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService

/** Builds a placement's waterfall requests from the session, device, user, consent and stats state. */
internal class InstanceStrategy(
    internal val placementId: String,
    internal val adType: AdType,
    internal val isTest: Boolean,
    internal val isVerbose: Boolean,
    internal val configRepository: AppInfoSource,
    internal val sessionStore: AppDetails,
    internal val deviceInfoCollector: ConsentFetcher,
    internal val userPropertiesHolder: UserPropertiesHolder,
    internal val customPropertiesProvider: AdInfoProvider?,
    internal val size: BannerSize?,
    internal val responseSender: ConsentSnapshotProvider,
    internal val eventTracker: EventFactoryProvider?,
    internal val signalProvider: (() -> SessionScope)?,
    internal val adapterFactory: ValueLookup?,
    internal val instanceCache: Callback?,
    internal val metaStore: MetricsProvider,
    internal val abTestService: ABTestService
) {
    /**
     * Nothing is cached between calls. An exception from any source ends the call with no request
     * built.
     */
    suspend fun createRequest(
        adLifecycle: AdLifecycle,
        rawExtras: BidResults,
        auctionTags: CustomProperties,
        notificationHandlers: Map<String, Any>
    ): WaterfallRequest {
        // The id is that of the session current when the request is built, not when this strategy
        // was created.
        val sessionId = configRepository.currentSession.id
        val deviceInfo = deviceInfoCollector.collectDeviceInfo()
        // User properties are taken as they stand at request time, so later changes reach only
        // later requests.
        val userProps: UserProperties = userPropertiesHolder.userProperties.get()
        // The app status, lifetime stats, ad repository report and caches state are sent only when
        // their sources are joined; the request omits them otherwise.
        val customProperties = customPropertiesProvider?.collectSnapshot()?.let {
            AppStatus(it.visibility, it.loadedKeys, it.memoryUsage, it.memoryFreePercentage, it.memoryMax, it.exitKey)
        }
        val consentInfo = responseSender.buildSnapshotSuspend()
        // Only SDK_EVENT data is asked of the event tracker.
        val eventMetadata = eventTracker?.snapshot(EventType.SDK_EVENT)
        val adCount = signalProvider?.invoke()
        val eventLog = adapterFactory?.lookup("m")
        // fetchState runs first so that the state read next reflects it. Reading state before this
        // call would send whatever the provider held earlier.
        metaStore.fetchState()
        val metaState = metaStore.state
        // Debugging data comes from the A/B test service on every request, unlike the optional
        // sources above.
        val debugging= abTestService.getDebugging()

        // The caller's tags become the custom properties and its map the stats, while the
        // provider snapshot is the app status.
        return WaterfallRequest(
            sessionId = sessionId,
            test = isTest,
            verbose = isVerbose,
            type = adType,
            placementId = placementId,
            lifecycleId = adLifecycle.lifecycleId,
            adLifecycle = adLifecycle,
            customProperties = auctionTags,
            bidResults = rawExtras,
            stats = notificationHandlers,
            bannerSize = size,
            appDetails = sessionStore,
            device = deviceInfo,
            userProperties = userProps,
            appStatus = customProperties,
            consent = consentInfo,
            globalStatsReport = eventMetadata,
            sessionScope = adCount,
            cachesState = eventLog,
            behavioralStatsReportTimeSeries = metaState,
            debugging = debugging,
        )
    }
}
