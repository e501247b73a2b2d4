package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService

internal class InstanceStrategy(
    private val placementId: String,
    private val adType: AdType,
    private val isRewarded: Boolean,
    private val isTest: Boolean,
    private val configRepository: AppInfoSource,
    private val sessionStore: ConsentData2,
    private val deviceInfoCollector: ConsentFetcher,
    private val userPropertiesHolder: UserPropertiesHolder,
    private val customPropertiesProvider: AdInfoProvider,
    private val size: Banner.Size?,
    private val responseSender: EventSenderProvider,
    private val eventTracker: EventFactoryProvider,
    private val signalProvider: AdCountMapBuilder?,
    private val adapterFactory: ValueLookup?,
    private val instanceCache: Callback,
    private val metaStore: MetricsProvider,
    private val abTestService: ABTestService
) {
    /**
     * Each call gathers a fresh snapshot of session, device, user, consent and metrics state, so
     * two requests may carry different values.
     */
    suspend fun createRequest(
        adLifecycle: AdLifecycle,
        rawExtras: ListPair,
        auctionTags: CustomProperties,
        notificationHandlers: Map<String, Any?>
    ): WaterfallRequest {
        val sessionId = configRepository.getCurrentSession().sessionId
        val deviceInfo = deviceInfoCollector.collectDeviceInfo()
        val userProps: UserProperties = userPropertiesHolder.getUserProperties().get()
        val customProperties = customPropertiesProvider.collectSnapshot()
        val consentInfo = responseSender.buildSnapshotSuspend()
        val eventMetadata = eventTracker.snapshot(EventType.SDK_EVENT)
        // Both signalProvider and adapterFactory are nullable in the constructor but required
        // here; a null throws NullPointerException.
        val adCount = signalProvider!!.build()
        // The waterfall request always looks up the event log under the fixed key "m", whereas
        // instance requests use the network adapter's key.
        val eventLog = adapterFactory!!.lookup("m")
        val metaState = metaStore.getState()
        val debugging= abTestService.getDebugging()

        // The caller's tags become customProperties and its handler map becomes userProperties,
        // while the provider snapshot goes into customProperties2.
        return WaterfallRequest(
            sessionId = sessionId,
            isRewarded = isRewarded,
            isTest = isTest,
            adType = adType,
            placementId = placementId,
            adLifecycleId = adLifecycle.lifecycleId,
            adLifecycle = adLifecycle,
            customProperties = auctionTags,
            extraProperties = rawExtras,
            userProperties = notificationHandlers,
            size = size,
            sessionStore = sessionStore,
            deviceInfo = deviceInfo,
            userProps = userProps,
            customProperties2 = customProperties,
            adCount = adCount,
            eventLog = eventLog,
            consentInfo = consentInfo,
            eventMetadata = eventMetadata,
            metaState = metaState,
            debugging = debugging
        )
    }

    /**
     * Unlike createRequest, this takes the lifecycle id and waterfall info from adInstanceData and
     * sends no custom-property snapshot or debugging state.
     */
    suspend fun createInstanceRequest(
        adInstanceData: PlacementInfo2,
        lifecycle: NextPhase,
        auctionParams: ListPair,
        adSettings: CustomProperties,
        gameUtils: Map<String, Any?>
    ): AdRequestParams {

        // The cache is destructured and reported only while the toggle is on; otherwise
        // cachedItems stays null.
        val cachedItems = if (XMediatorToggles.isInstanceCachingEnabled) {
            instanceCache
                .destructure()
                .also(InstanceCache::report)
        } else {
            null
        }

        val sessionId = configRepository.getCurrentSession().sessionId
        val deviceInfo = deviceInfoCollector.collectDeviceInfo()
        val userProps: UserProperties = userPropertiesHolder.getUserProperties().get()
        val eventMetadata = eventTracker.snapshot(EventType.SDK_EVENT)
        val consentInfo = responseSender.buildSnapshotSuspend()
        val lifecycleId = adInstanceData.adLifecycle.lifecycleId
        val adCount = signalProvider!!.build()
        // The event log is keyed by the adapter passed in, so each network instance gets its own
        // entry.
        val eventLog = adapterFactory!!.lookup(lifecycle.key)
        val metaState = metaStore.getState()

        return AdRequestParams(
            sessionId = sessionId,
            isRewarded = isRewarded,
            isTest = isTest,
            adType = adType,
            placementId = placementId,
            adLifecycleId = lifecycleId,
            adLifecycle = adInstanceData.adLifecycle,
            customProperties = adSettings,
            extraProperties = auctionParams,
            userProperties = gameUtils,
            sessionStore = sessionStore,
            deviceInfo = deviceInfo,
            userProps = userProps,
            consentInfo = consentInfo,
            eventMetadata = eventMetadata,
            adCount = adCount,
            eventLog = eventLog,
            networkAdapter = lifecycle,
            instanceData = adInstanceData,
            cachedItems = cachedItems,
            waterfallInfo = adInstanceData.waterfallInfo,
            metaState = metaState
        )
    }
}
