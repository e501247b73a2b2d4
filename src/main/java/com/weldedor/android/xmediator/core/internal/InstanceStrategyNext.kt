package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.utils.XMediatorToggles

// The `waterfall/next` request of InstanceStrategy; it joins when AdRequestParams maps to the
// request body (WaterfallResultRequestDTO).

/**
 * Unlike createRequest, this takes the lifecycle id and waterfall info from adInstanceData and
 * sends no custom-property snapshot or debugging state.
 */
suspend fun InstanceStrategy.createInstanceRequest(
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
