/*
 * Flattens a Waterfall2 into the Waterfall3 reporting value for a given event type. It copies
 * identifiers from the wrapped result and includes the full instance list only for request events.
 * It then translates show errors into string codes, builds lifecycle timing and readiness
 * counters, and maps the rule sequence into short format codes.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.ShowError

internal object ShowDataMapper {

    fun map(
        eventType: EventType,
        waterfall: Waterfall2,
    ): Waterfall3 {
        val placementId = waterfall.placementId
        val internal = waterfall.result
        val adLifeCycleId = internal.adLifecycle.lifecycleId
        val waterfallId = internal.waterfallId

        // Only MatchedRequest and UnmatchedRequest events carry the instance list; every other
        // event reports null here.
        val instances =
            if (eventType == EventType.MatchedRequest || eventType == EventType.UnmatchedRequest) {
                InstanceDtoMapper.toDtos(internal.instances)
            } else {
                null
            }

        // The position is reported only when there is no winner; with a winner it is null.
        val index =
            if (waterfall.winnerInstance == null) {
                internal.adapterInstancePosition
            } else {
                null
            }

        // Without a winner, the result's own loaded instance stands in as the replacement
        val winnerReplacement =
            (waterfall.winnerInstance ?: internal.winningInstance)?.let {
                InstanceDtoMapper.toDto(it)
            }

        // These three fields are fixed: both types come from AppDefaults and the extra instance
        // list is always empty.
        val currency = AppDefaults.BASIC
        val ecpm = emptyList<ShowInfoDto>()
        val extraInstancesType = AppDefaults.FAST

        val mappedDiscardedBidInstances = waterfall.discardedCachedInstances?.map {
            DiscardedCachedInstanceDto(
                id = it.id,
                lossEcpm = it.lossEcpm,
                notifyParams = it.notifyParams,
            )
        }

        val waterfallId2 = internal.waterfallInfo
        val allCustomData = internal.customProperties.all

        // Adding the pair replaces any existing "app_ad_space" entry with the waterfall's app
        // space.
        val customProperties = waterfall.appSpace?.let {
            allCustomData + ("app_ad_space" to it)
        } ?: allCustomData

        val adType = waterfall.adType.value

        val stats = waterfall.stats
        val losses = internal.notifyParams.orEmpty()

        val mappedShowDetails = waterfall.showDetails?.let {
            val showError = when (val showError = it.showError) {
                is ShowError.Capped -> "capped_${showError.ruleId}"
                ShowError.AlreadyUsed -> "already_used"
                ShowError.NotRequested -> "not_requested"
                ShowError.NoLongerAvailable -> "no_longer_available"
                ShowError.Loading -> "loading"
                is ShowError.ShowFailed -> {
                    val providerCode = showError.adapterCode
                    val name = showError.errorName
                    // Joins the adapter code and error name: code 3 with name "timeout" gives
                    // "show_failed_3_timeout", code 3 alone gives "show_failed_3", and neither
                    // gives "show_failed_null".
                    val errorName = when {
                        providerCode != null && name != null -> "${providerCode}_$name"
                        providerCode != null -> "$providerCode"
                        name == null -> "null"
                        else -> name
                    }
                    "show_failed_$errorName"
                }
                null -> null
            }
            ShowDetailsDto(
                closeForced = it.closeForced,
                showDelay = it.showDelay,
                timeToShow = it.timeToShow,
                timeToClose = it.timeToClose,
                error = showError,
                creativeType = it.creativeType,
            )
        }
        val timeToLoadMillis = waterfall.showDetails?.timeToLoad

        val checkCounters = waterfall.adReadinessReport?.let {
            CheckCounters(
                successChecks = it.successChecks,
                failedChecks = it.failedChecks,
                failedShows = it.failedShows,
                timeUntilFirstCheck = it.timeUntilFirstCheck?.inWholeMilliseconds,
                timeUntilLastCheck = it.timeUntilLastCheck?.inWholeMilliseconds,
            )
        }

        val mappedLifecycleScope = with(internal.adLifecycle) {
            LifecycleScopeDTO(
                checks = checkCounters,
                loadTimeMillis = timeToLoadMillis,
                lifecycleDuration = snapshotOverallTime
                    ?: (timeProvider.now() - creationTime),
                lifecycleCount = lifecycleCount,
            )
        }

        val mapIafLabel = internal.iafInfo?.label

        val mappedSequenceRule = internal.iafInfo?.let {
            SequenceRule(
                sequence = it.ruleConfig.sequence.mapNotNull { format ->
                    when (format) {
                        AdFormat2.itt -> "itt"
                        AdFormat2.rew -> "rew"
                        AdFormat2.apo -> "apo"
                        AdFormat2.banPhone -> "ban_p"
                        AdFormat2.banTablet -> "ban_t"
                        AdFormat2.banMrec -> "ban_m"
                        AdFormat2.banAdaptive -> "ban_a"
                        AdFormat2.nativeCompact -> "nat_c"
                        AdFormat2.nativeStandard -> "nat_s"
                        else -> null
                    }
                },
                minValueRatio = it.ruleConfig.minValueRatio,
                idx = it.index,
            )
        }

        return Waterfall3(
            placementId = placementId,
            lifecycleId = adLifeCycleId,
            waterfallId = waterfallId,
            waterfall = instances,
            waterfallPosition = index,
            winningInstance = winnerReplacement,
            waterfallResultType = currency,
            extraInstances = ecpm,
            extraInstanceType = extraInstancesType,
            discardedCachedInstances = mappedDiscardedBidInstances,
            waterfallInfoDto = waterfallId2,
            customEventProperties = customProperties,
            type = adType,
            stats = stats,
            notifyParams = losses,
            showDetails = mappedShowDetails,
            lifecycleScope = mappedLifecycleScope,
            opportunityId = mapIafLabel,
            iafInfo = mappedSequenceRule,
        )
    }
}
