/*
 * Turns one EventBatch into a BatchRequestDTO and posts it through the pair's batch API. Each
 * event becomes a BatchItemDto that pairs a common envelope (device, consent, user data, stats
 * scopes and age) with a payload DTO chosen by the payload's runtime type. App, SDK, ad-entry and
 * last-session data come from the batch's client data and bid response. When the pair has a
 * resolver, the stored user context goes with the request. A successful response hands the
 * server's returned context back to that resolver, and a failed response throws instead.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.google.gson.JsonObject

/**
 * Returns normally only after a successful response, so a caller sees a failed send only as a
 * thrown exception. Exceptions from the mappers or from loading the context propagate the same
 * way.
 */
internal suspend fun sendBatch(pair: ServicePair, batch: EventBatch) {
    val api = pair.batchApi
    // A missing resolver and a resolver with nothing stored both leave userContext null in the
    // request.
    val storedContext = pair.userContextResolver?.loadStoredContext()
    // Each stored value is copied field by field into an item DTO, keeping the order of
    // ctx.values.
    val context = storedContext?.let { ctx ->
        UserContextDto(
            values = ctx.values.map { value ->
                UserContextItemDto(
                    encoding = value.encoding,
                    version = value.version,
                    hash = value.hash,
                    data = value.data
                )
            }
        )
    }
    // Read once, so every event's timeSentMillis is measured against the same instant.
    val nowMillis = batch.nowMillis
    // Items keep the order of batch.events. The when is an expression without else, so it must
    // name every payload type, and a new type will not compile until it gets a branch. Waterfall2
    // goes through ShowDataMapper with the event's own type. Ad opportunity and app event payloads
    // are copied field by field, and a null properties on an app event stays null.
    val items: List<BatchItemDto> = batch.events.map { event ->
        val payload: AbstractBase = when (val payload = event.payload) {
            is Waterfall2 -> ShowDataMapper.map(event.event, payload)

            is AdOpportunityPayload -> AdOpportunity(
                type = payload.adType.value,
                adSpace = payload.adSpace,
                isReady = payload.isReady,
                isCapped = payload.isCapped,
                readyPlacements = payload.readyPlacements,
                cappingRules = payload.cappingRules
            )

            is AppEventPayload -> AppEventDTO(
                appEvent = AppEventDto2(
                    customName = payload.name,
                    properties = payload.properties?.all,
                    custom = payload.custom
                )
            )

            is SdkState -> {
                // A null repository snapshot leaves adRepository null in the sent state, so only
                // the payload's uptimes and sequence go out.
                val adRepoSnapshot = payload.adRepository
                // Metrics are keyed by ad format. Each key becomes a short string and each value
                // becomes an AdTypeStatusDto.
                val dto = adRepoSnapshot?.let { snap ->
                    val mapped = snap.metrics.mapKeys { (key, _) ->
                        when (key) {
                            is AdFormat2.Banner -> when (key.size) {
                                // Every adaptive banner maps to ban_a whatever its size. When keys
                                // collide, mapKeys keeps only the value of the entry iterated
                                // last, so with two adaptive sizes a single ban_a entry remains.
                                BannerSize.Phone -> "ban_p"
                                BannerSize.Tablet -> "ban_t"
                                BannerSize.Mrec -> "ban_m"
                                is BannerSize.Adaptive -> "ban_a"
                            }

                            is AdFormat2.FullScreen -> when (key.type) {
                                // Full-screen keys are chosen by the type object: interstitial
                                // gives itt, rewarded gives rew and app open gives apo. This when
                                // must stay exhaustive over these types.
                                InterstitialConfig -> "itt"
                                RewardedConfig -> "rew"
                                AppOpenConfig -> "apo"
                            }

                            is AdFormat2.NativeSize -> when (key.size) {
                                // Native keys depend only on the size enum: COMPACT gives nat_c
                                // and STANDARD gives nat_s.
                                AdFormat2.NativeSize.Size.COMPACT -> "nat_c"
                                AdFormat2.NativeSize.Size.STANDARD -> "nat_s"
                            }
                        }
                    }
                    // Every nested section is copied one to one, with a few changes. The retry
                    // initialDelay becomes a Long and the multiplier becomes an Int, which drops
                    // any fraction, so 1.5 is sent as 1. Each iaf rule sequence element becomes
                    // its string form. eCPM values go through Rounding.roundToCents, and nullable
                    // ones are rounded only when present. Placement lists keep their order, and a
                    // null configuration iaf or snapshot iaf stays null.
                    AdRepoMetrics(
                        activeUptimeMillis = snap.activeUptimeMillis,
                        totalUptimeMillis = snap.totalUptimeMillis,
                        adCacheTypes = mapped.mapValues { (_, snapshot) ->
                            AdTypeStatusDto(
                                counter = snapshot.cacheCount,
                                configuration = snapshot.configuration.let { cfg ->
                                    AdRepoConfigurationDto(
                                        minCacheSize = cfg.minCacheSize,
                                        maxCacheSize = cfg.maxCacheSize,
                                        parallelism = cfg.parallelism,
                                        greedy = cfg.greedy,
                                        retry = cfg.retry.let { r ->
                                            AdRepoRetryConfigurationDto(
                                                initialDelayMillis = r.initialDelay.toLong(),
                                                base = r.multiplier.toInt(),
                                                limit = r.maxDelay
                                            )
                                        },
                                        placements = cfg.placements.map { pc ->
                                            AdRepoPlacementConfigurationDto(
                                                id = pc.id,
                                                singleLoad = pc.singleLoad,
                                                fillOnClose = pc.fillOnClose
                                            )
                                        },
                                        lazyPlacements = cfg.lazyPlacements.map { pc ->
                                            AdRepoPlacementConfigurationDto(
                                                id = pc.id,
                                                singleLoad = pc.singleLoad,
                                                fillOnClose = pc.fillOnClose
                                            )
                                        },
                                        iaf = cfg.iaf?.let { iaf ->
                                            AdRepoIafConfigurationDto(
                                                rules = iaf.rules.map { rule ->
                                                    AdRepoIafRuleConfigurationDto(
                                                        sequence = rule.sequence.map { v -> v.toString() },
                                                        minValueRatio = rule.minValueRatio,
                                                        requireTargetValue = rule.requireTargetValue
                                                    )
                                                }
                                            )
                                        }
                                    )
                                },
                                cache = AdRepoCacheDto(
                                    instances = snapshot.cache.instances.map { ci ->
                                        AdRepoCacheInstanceDto(
                                            id = ci.id,
                                            partner = ci.partner,
                                            ecpm = Rounding.roundToCents(ci.ecpm),
                                            priority = ci.priority,
                                            placement = ci.placement
                                        )
                                    }
                                ),
                                starvation = snapshot.starvation.let { st ->
                                    AdRepoStarvationDto(
                                        timeToFirstAdMillis = st.timeToFirstAdMillis,
                                        initialAttempts = st.initialAttempts,
                                        initialNoFills = st.initialNoFills,
                                        initialFailures = st.initialFailures,
                                        emptyEpisodes = st.emptyEpisodes,
                                        emptyTimeTotalMillis = st.emptyTimeTotalMillis,
                                        emptyTimeMaxMillis = st.emptyTimeMaxMillis,
                                        emptyTimeBackoffMillis = st.emptyTimeBackoffMillis,
                                        emptyTimeIdleMillis = st.emptyTimeIdleMillis
                                    )
                                },
                                flow = snapshot.flow.let { fl ->
                                    AdRepoCacheFlowDto(
                                        adsAdded = fl.adsAdded,
                                        adsUsed = fl.adsUsed,
                                        adsExpired = fl.adsExpired,
                                        adsDropped = fl.adsDropped,
                                        ecpmAverage = fl.ecpmAddedAverage?.let { Rounding.roundToCents(it) },
                                        ecpmMax = fl.ecpmAddedMax?.let { Rounding.roundToCents(it) },
                                        ecpmMin = fl.ecpmAddedMin?.let { Rounding.roundToCents(it) },
                                        ecpmLostAverage = fl.ecpmLostAverage?.let { Rounding.roundToCents(it) }
                                    )
                                },
                                waterfall = snapshot.waterfall.let { wg ->
                                    AdRepoWaterfallDto(
                                        attempts = wg.attempts,
                                        fills = wg.fills,
                                        noFills = wg.noFills,
                                        failures = wg.failures,
                                        placements = wg.placements.map { p ->
                                            AdRepoWaterfallPlacementDto(
                                                id = p.id,
                                                attempts = p.attempts,
                                                fills = p.fills,
                                                noFills = p.noFills,
                                                failures = p.failures,
                                                loadLatencyAverageMillis = p.loadLatencyAverageMillis,
                                                loadLatencyMaxMillis = p.loadLatencyMaxMillis,
                                                ecpmAverage = p.ecpmAddedAverage?.let { Rounding.roundToCents(it) },
                                                ecpmMax = p.ecpmAddedMax?.let { Rounding.roundToCents(it) },
                                                ecpmMin = p.ecpmAddedMin?.let { Rounding.roundToCents(it) }
                                            )
                                        }
                                    )
                                },
                                retry = snapshot.retry.let { r ->
                                    AdRepoRetryDto(
                                        activations = r.activations,
                                        waitTotalMillis = r.waitTotalMillis,
                                        waitWhileEmptyMillis = r.waitWhileEmptyMillis,
                                        delayMaxMillis = r.delayMaxMillis,
                                        resets = r.resets
                                    )
                                },
                                loadDemand = snapshot.loadDemand.let { ld ->
                                    AdRepoLoadDemandDto(
                                        requests = ld.requests,
                                        deferred = ld.deferredRequests,
                                        pending = ld.pendingRequests,
                                        resolveWaitAverageMillis = ld.resolutionWaitAverageMillis,
                                        resolveWaitMaxMillis = ld.resolutionWaitMaxMillis
                                    )
                                },
                                showDemand = snapshot.showDemand.let { sd ->
                                    AdRepoShowDemandDto(
                                        consumeAttempts = sd.consumeAttempts,
                                        emptyAttempts = sd.emptyAttempts
                                    )
                                },
                                iaf = snapshot.iaf?.let { iaf ->
                                    RequestState(
                                        attempts = iaf.attempts,
                                        fills = iaf.fills,
                                        noFills = iaf.noFills,
                                        failures = iaf.failures
                                    )
                                }
                            )
                        }
                    )
                }
                // Uptimes and sequence come from the payload itself, not from the repository
                // snapshot, which carries its own uptimes.
                SdkState2(
                    state = SdkStateDto(
                        activeUptimeMillis = payload.activeUptimeMillis,
                        totalUptimeMillis = payload.totalUptimeMillis,
                        sequence = payload.sequence,
                        adRepository = dto
                    )
                )
            }

            is NamedEntry -> {
                // The entry's name becomes the plugin event's source, while the plugin event's
                // name comes from the batch event.
                val source: String = payload.name
                // This exhaustive when names only AdQualityEvent, so a new subtype needs a branch
                // here and in the waterfall lookup below.
                val reason = when (payload) {
                    is AdQualityEvent -> payload.label
                }
                // The label is sent as the single reason property of a new JSON object.
                val data = JsonObject().apply { addProperty("reason", reason) }
                val waterfall = when (payload) {
                    is AdQualityEvent -> payload.waterfall
                }
                // Unlike the Waterfall2 branch, this maps the waterfall with EventType.Plugin
                // rather than the batch event's own type.
                val logContext = ShowDataMapper.map(EventType.Plugin, waterfall)
                // The plugin event carries the raw JSON reason object alongside the mapped
                // waterfall context.
                PluginEvent(
                    name = event.event.name,
                    source = source,
                    properties = data,
                    lifecyclePayload = logContext
                )
            }

        }
        // timeSentMillis is the event's age at send time: with nowMillis 10_000 and a timestamp of
        // 9_250 it is 750. Device fields are copied one to one. Consent draws from both
        // consentInformation and cmpConsent, with tcString sent as consentString. The lifetime and
        // session scopes pass through their converters.
        BatchItemDto(
            event = EventDto(
                id = event.id,
                eventName = event.event.name,
                timeSentMillis = nowMillis - event.timestamp,
                sessionId = event.sessionId,
                userData = UserPropertiesMapper.toUserData(event.userProperties),
                deviceDTO = event.device.let { device ->
                    DeviceDTO(
                        country = device.country,
                        ua = device.ua,
                        deviceType = device.deviceType,
                        orientation = device.orientation,
                        make = device.make,
                        model = device.model,
                        os = device.os,
                        osv = device.osv,
                        osvr = device.osvr,
                        hwv = device.hwv,
                        h = device.height,
                        w = device.width,
                        ppi = device.ppi,
                        ifa = device.ifa,
                        xifa = device.xifa,
                        connectionType = device.connectionType,
                        memoryTotal = device.memoryTotal,
                        memoryFree = device.memoryFree,
                        memoryThreshold = device.memoryThreshold,
                        language = device.language,
                        webViewPackage = device.webViewPackage,
                        webViewVersion = device.webViewVersion,
                        carrier = device.carrier,
                        privateDnsActive = device.privateDnsActive,
                        privateDnsServer = device.privateDnsServer,
                        dnsServers = device.dnsServers,
                        vpnActive = device.vpnActive,
                        installerPackage = device.installerPackage
                    )
                },
                consentDTO = event.consent.let { consent ->
                    ConsentData(
                        hasUserConsent = consent.consentInformation.hasUserConsent,
                        doNotSell = consent.consentInformation.doNotSell,
                        gdprApplies = consent.cmpConsent.gdprApplies,
                        consentString = consent.cmpConsent.tcString,
                        usPrivacyString = consent.cmpConsent.usPrivacyString,
                        isChildDirected = consent.consentInformation.isChildDirected,
                        additionalConsentString = consent.cmpConsent.additionalConsentString,
                        gppString = consent.cmpConsent.gppString,
                        gppSectionId = consent.cmpConsent.gppSectionId
                    )
                },

                lifeTimeScope = LimitsConverter.convertConfig(event.globalStatsReport.lifetimeStatsReport),
                sessionScope = GeoMapper.toUiModel(event.sessionScope)
            ),
            payload = payload
        )
    }
    // Batch-level data is derived once, after all items are built, and shared by the whole
    // request.
    val clientData = batch.clientData
    val app = AppInfoMapper.toAppInfo(clientData)
    val sdk = ProfileMapper.toSnapshot(clientData)
    // The bid response may be null and is passed on as is. For the session reports, the safe call
    // turns a null response into a null argument.
    val adEntries = AdEntryMapper.toAdEntries(batch.bidResponse)
    val cacheEntries = CacheEntryMapper.toEntries(batch.bidResponse?.lastSessionReports)
    // test and verbose come straight from the batch, and userContext is the one built above, or
    // null.
    val request = BatchRequestDTO(
        events = items,
        app = app,
        sdk = sdk,
        behavioralStatsReportTimeSeries = adEntries,
        lastSessionsReport = cacheEntries,
        test = batch.test,
        verbose = batch.verbose,
        userContext = context
    )
    // The request is sent once, and this function does no retrying of its own.
    val response = api.send(request)
    // A failed status throws with the status code, so the resolver never receives a returned
    // context for that batch.
    if (!response.isSuccessful) {
        throw Exception("Error sending batch. Request failed: code = ${response.code()}")
    }
    // On success the resolver gets the body's context converted to a model, or null when the body
    // or its context is missing. Without a resolver the response body is ignored.
    pair.userContextResolver?.let { service ->
        service.resolveIncoming(response.body()?.context?.toModel())
    }
}
