/*
 * Builds the body of a waterfall/next request for an InstanceStrategy. It reads the strategy's
 * session, device, user, consent, event-tracker, cache and metadata sources one after another,
 * then combines them with the previous load's instances, winner, waterfall id and notify params
 * from adInstanceData into a WaterfallResultRequestDTO. That DTO is returned in AdRequestParams
 * along with the ad lifecycle, placement id and ad type. Some fields are fixed for this request:
 * no extra instances, the FAST and BASIC defaults, and a null user context.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.utils.XMediatorToggles

// The `waterfall/next` request of InstanceStrategy: the body (WaterfallResultRequestDTO) reports what
// the last phase's instances did and names the phase asked for.

/**
 * Unlike createRequest, this takes the lifecycle id and waterfall info from adInstanceData and
 * sends no custom-property snapshot or debugging state.
 */
internal suspend fun InstanceStrategy.createInstanceRequest(
    adInstanceData: InternalLoadResult,
    lifecycle: NextPhase,
    adSettings: CustomProperties,
    gameUtils: Map<String, Any>
): AdRequestParams {

    // The cache is destructured and reported only while the toggle is on; otherwise
    // cachedItems stays null.
    val cachedItems = if (XMediatorToggles.isInstanceCachingEnabled) {
        (instanceCache as? DiscardedInstancesReporter)
            ?.destructure()
            ?.map { DiscardedCachedInstanceDto(it.id, it.lossEcpm, it.notifyParams) }
    } else {
        // The request also carries null, not an empty list, when the toggle is on but the cache is
        // not a DiscardedInstancesReporter.
        null
    }

    val sessionId = configRepository.currentSession.id
    val deviceInfo = deviceInfoCollector.collectDeviceInfo()
    val userProps: UserProperties = userPropertiesHolder.userProperties.get()
    // With no event tracker, the lifetime scope is sent as null.
    val eventMetadata = eventTracker?.snapshot(EventType.SDK_EVENT)
    val consentInfo = responseSender.buildSnapshotSuspend()
    val lifecycleId = adInstanceData.adLifecycle.lifecycleId
    // With no signal provider, the session scope is sent as null.
    val adCount = signalProvider?.invoke()
    // The event log is keyed by the phase asked for, so each phase gets its own entry.
    val eventLog = adapterFactory?.lookup(lifecycle.name)
    // The state may be null; both the behavioral time series and the last-session reports are
    // mapped from it, the latter through a null-safe read.
    val metaState = metaStore.state
    // The lifecycle scope's elapsed time is the stored snapshotOverallTime when set, else now
    // minus creationTime: created at 1000 and read at 4500, it reports 3500.
    val adLifecycle = adInstanceData.adLifecycle

    return AdRequestParams(
        WaterfallResultRequestDTO(
            sessionId = sessionId,
            appInfo = AppInfoMapper.toAppInfo(sessionStore),
            sdkInfo = ProfileMapper.toSnapshot(sessionStore),
            placementId = placementId,
            lifecycleId = lifecycleId,
            waterfallId = adInstanceData.waterfallId,
            test = isTest,
            verbose = isVerbose,
            waterfall = InstanceDtoMapper.toDtos(adInstanceData.instances),
            winningInstance = adInstanceData.winningInstance?.let(InstanceDtoMapper::toDto),
            customEventProperties = adSettings.all,
            userProperties = UserPropertiesMapper.toUserData(userProps),
            type = adType.value,
            device = deviceInfo.toDto(),
            stats = gameUtils,
            notifyParams = adInstanceData.notifyParams.orEmpty(),
            extraInstances = emptyList(),
            extraInstanceType = AppDefaults.FAST,
            waterfallResultType = AppDefaults.BASIC,
            consentInformation = consentInfo.toDto(),
            lifecycleScope = TimeoutConfig(null, null, adLifecycle.snapshotOverallTime ?: (adLifecycle.timeProvider.now() - adLifecycle.creationTime), adLifecycle.lifecycleCount),
            lifetimeScope = eventMetadata?.let { LimitsConverter.convertConfig(it.lifetimeStatsReport) },
            nextPhase = PhaseDto(lifecycle.name),
            discardedCachedInstances = cachedItems,
            sessionScopeDto = adCount?.let { GeoMapper.toUiModel(it) },
            cachesState = MediationMapper.mapConfig(eventLog),
            waterfallInfo = adInstanceData.waterfallInfo,
            behavioralStatsReportTimeSeries = AdEntryMapper.toAdEntries(metaState),
            lastSessionsReport = CacheEntryMapper.toEntries(metaState?.lastSessionReports),
            userContext = null,
        ),
        adLifecycle,
        placementId,
        adType.value,
    )
}
