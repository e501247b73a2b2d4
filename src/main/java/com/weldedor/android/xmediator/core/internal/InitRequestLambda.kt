/*
 * Builds one RequestParams payload from a captured WaterfallRequest, sends it through the
 * repository's apiService, and returns the Waterfall that WaterfallRepository.handleResponse makes
 * from the response and the ad lifecycle. invoke maps each request field through a mapper or a
 * toDto extension. It also flattens the primary and secondary bid results into a single
 * InstanceResultDto list. The two captured objects are only read, so every invoke rebuilds the
 * payload from their current state and makes a new network call.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.core.Either
import java.util.Locale

internal class InitRequestLambda(
    private val capturedRequestor: WaterfallRepository,
    private val capturedParams: WaterfallRequest
) {

    /**
     * Nothing here catches exceptions, so a failure in a mapper, fetchWaterfall or handleResponse
     * propagates to the suspending caller.
     */
    suspend operator fun invoke(): Waterfall {
        val requestor = capturedRequestor
        val params = capturedParams
        val adLifecycle = params.adLifecycle
        val apiService = requestor.apiService
        // Evaluated on each invoke, so the config reflects the repository at send time.
        val clientConfig = requestor.buildConfig()
        val sessionId = params.sessionId
        val appInfo = AppInfoMapper.toAppInfo(params.appDetails)
        val sdkInfo = ProfileMapper.toSnapshot(params.appDetails)
        val isTestMode = params.test
        val isVerbose = params.verbose
        val adTypeValue = params.type.value
        val placementId = params.placementId
        val lifecycleId = params.lifecycleId
        val statsReport = params.stats
        val lastWaterfallResult = params.bidResults
        // Primary results are added before secondary ones, so the list keeps that order. Primary
        // entries pass null where secondary entries pass the instance id, mediation and ecpm.
        val auctionResults = buildList {
            // A success sends its params and latency with no error code. An error sends an empty
            // params map, a null latency and the error code.
            lastWaterfallResult.primary.forEach { instanceResult ->
                val instanceName = instanceResult.configuration.name
                add(
                    when (val result = instanceResult.value) {
                        is Either.Success -> InstanceResultDto(
                            instanceName, null, null, null, result.value.params,
                            instanceResult.latency.inWholeMilliseconds, null
                        )
                        is Either.Error -> InstanceResultDto(
                            instanceName, null, null, null, emptyMap<String, Any>(), null,
                            result.error.errorCode()
                        )
                    }
                )
            }
            // Unlike primary entries, secondary entries record latency for both outcomes.
            lastWaterfallResult.secondary.forEach { instanceResult ->
                val instanceName = instanceResult.binding.name
                val instanceId = instanceResult.binding.bidSlot.instanceId
                // Locale.US keeps the lowercasing independent of the device locale, for example
                // the Turkish dotless i. The value is null when bidSlot has no bidType.
                val mediationString =
                    instanceResult.binding.bidSlot.bidType?.name?.lowercase(Locale.US)
                val latencyMs = instanceResult.elapsedTime.inWholeMilliseconds

                add(
                    when (val creativeResult = instanceResult.result) {
                        is Either.Success -> InstanceResultDto(
                            instanceName, instanceId, mediationString, creativeResult.value.ecpm,
                            creativeResult.value.params, latencyMs, null
                        )
                        is Either.Error -> InstanceResultDto(
                            instanceName, instanceId, mediationString, null, emptyMap<String, Any>(), latencyMs,
                            creativeResult.error.errorCode()
                        )
                    }
                )
            }
        }
        val deviceInfo = params.device.toDto()
        val environmentInfo = params.appStatus
        // adSize stays null when bannerSize is null; otherwise the width and height are copied.
        val adSize = params.bannerSize?.let {
            PlacementSizeDto(it.width, it.height)
        }
        val userData = UserPropertiesMapper.toUserData(params.userProperties)
        val ccpaConsent = params.customProperties.all
        val consentData = params.consent.toDto()
        // statsSettings and trackingData stay null whenever their source is null, and no mapper is
        // called in that case.
        val statsSettings = params.globalStatsReport?.let { LimitsConverter.convertConfig(it.lifetimeStatsReport) }
        val trackingData = params.sessionScope?.let { GeoMapper.toUiModel(it) }
        val cacheSettings = MediationMapper.mapConfig(params.cachesState)
        // adLifeTimeout and lastPlacementId are always sent as null, and idempotencyCount is the
        // lifecycle's count.
        val timeoutConfig = adLifecycle.let { adLifecycle ->
            TimeoutConfig(
                adLifeTimeout = null,
                lastPlacementId = null,
                // Without a snapshot, the time elapsed since creation is used
                loadTimeout = adLifecycle.snapshotOverallTime ?: adLifecycle.timeProvider.let {
                    // For example, a creationTime of 1000 and a now() of 4500 give a loadTimeout
                    // of 3500, in the unit that timeProvider and creationTime share.
                    it.now() - adLifecycle.creationTime
                },
                idempotencyCount = adLifecycle.lifecycleCount
            )
        }
        // The nullable series itself goes to this mapper. The next line passes its
        // lastSessionReports through a safe call, so that mapper gets null when the series is
        // null.
        val bids = AdEntryMapper.toAdEntries(params.behavioralStatsReportTimeSeries)
        val bids2 = CacheEntryMapper.toEntries(params.behavioralStatsReportTimeSeries?.lastSessionReports)
        // Null unless debugging is set. Each targeted AB becomes a TargetAbDto, with its id
        // renamed targetId.
        val debugging = params.debugging?.let {
            DebuggingDto(
                targetedABs = it.targetedABs.map { ab ->
                    TargetAbDto(
                        targetId = ab.id,
                        group = ab.group
                    )
                },
                excludeEps = it.excludeEps
            )
        }
        val request = RequestParams(
            sessionId = sessionId,
            appInfo = appInfo,
            sdkInfo = sdkInfo,
            placementId = placementId,
            lifecycleId = lifecycleId,
            adType = adTypeValue,
            isTestMode = isTestMode,
            isVerbose = isVerbose,
            stats = statsReport,
            auctionResults = auctionResults,
            device = deviceInfo,
            environment = environmentInfo,
            adSize = adSize,
            userProperties = userData,
            customProperties = ccpaConsent,
            consentData = consentData,
            statsSettings = statsSettings,
            timeoutConfig = timeoutConfig,
            trackingData = trackingData,
            cacheSettings = cacheSettings,
            bids = bids,
            bids2 = bids2,
            debugging = debugging,
            clientConfig = clientConfig,
        )

        // placementId and the ad type value are passed beside the request, although the request
        // body also carries both.
        val response = apiService.fetchWaterfall(request, placementId, adTypeValue)
        // The same lifecycle that supplied the load timeout goes with the response, so
        // handleResponse works on it.
        return requestor.handleResponse(adLifecycle, response)
    }
}

/** The device as the waterfall requests send it. */
internal fun Device.toDto() = DeviceDTO(
    country = country,
    ua = ua,
    deviceType = deviceType,
    orientation = orientation,
    make = make,
    model = model,
    os = os,
    osv = osv,
    osvr = osvr,
    hwv = hwv,
    h = height,
    w = width,
    ppi = ppi,
    ifa = ifa,
    xifa = xifa,
    connectionType = connectionType,
    memoryTotal = memoryTotal,
    memoryFree = memoryFree,
    memoryThreshold = memoryThreshold,
    language = language,
    webViewPackage = webViewPackage,
    webViewVersion = webViewVersion,
    carrier = carrier,
    privateDnsActive = privateDnsActive,
    privateDnsServer = privateDnsServer,
    dnsServers = dnsServers,
    vpnActive = vpnActive,
    installerPackage = installerPackage,
)

/**
 * Merges two sources. consentInformation gives the consent, do-not-sell and child-directed flags,
 * and cmpConsent gives gdprApplies and the strings, with tcString sent as consentString.
 */
internal fun CmpEnrichedConsent.toDto() = ConsentData(
    hasUserConsent = consentInformation.hasUserConsent,
    doNotSell = consentInformation.doNotSell,
    gdprApplies = cmpConsent.gdprApplies,
    consentString = cmpConsent.tcString,
    usPrivacyString = cmpConsent.usPrivacyString,
    isChildDirected = consentInformation.isChildDirected,
    additionalConsentString = cmpConsent.additionalConsentString,
    gppString = cmpConsent.gppString,
    gppSectionId = cmpConsent.gppSectionId,
)
