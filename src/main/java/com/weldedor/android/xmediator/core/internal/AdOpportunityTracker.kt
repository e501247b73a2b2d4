package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.Native
import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class AdOpportunityTracker(
        private val eventSender: AdLoader2,
        private val batchEventSender: AdResultChannel,
        private val adSpaceResolver: AdSpaceResolver,
        private val waterfallProvider: AdCountRepository,
        private val adTypeRegistry: LoadedAdStore,
        private val opportunityRules: ManifestRepository
) : AdOpportunityListener {

    override suspend fun track(event: AdOpportunityEvent) {
        info(AdOpportunityCategory.INSTANCE) {
            trackingMessage(event)
        }

        // Ad types whose event filter does not allow AdOpportunity are dropped before any lookup
        // or send.
        if (!EventDefaults.eventFilterFor(event.adType).allows(EventType.AdOpportunity)) {
            info(AdOpportunityCategory.INSTANCE) {
                filteredOutMessage()
            }
            return
        }

        // Legacy mode looks only at the event's own format; otherwise formats from matching rule
        // sequences are added too.
        val requiredFormats = if (XMediatorToggles.useLegacyAdOpportunityTracking) {
            listOf(
                    event.adType.let {
                        when (it) {
                            AdType.BANNER -> AdTypeVariant(BannerConfig)
                            AdType.INTERSTITIAL -> FullscreenVariant(InterstitialConfig)
                            AdType.REWARDED -> FullscreenVariant(RewardedConfig)
                            AdType.APP_OPEN -> FullscreenVariant(AppOpenConfig)
                            AdType.NATIVE -> NativeSizeKey(size = Native.Size.STANDARD)
                        }
                    }
            )
        } else {
            event.adType.let {
                when (it) {
                    AdType.BANNER -> AdTypeVariant(BannerConfig)
                    AdType.INTERSTITIAL -> FullscreenVariant(InterstitialConfig)
                    AdType.REWARDED -> FullscreenVariant(RewardedConfig)
                    AdType.APP_OPEN -> FullscreenVariant(AppOpenConfig)
                    AdType.NATIVE -> NativeSizeKey(size = Native.Size.STANDARD)
                }
            }.let { eventFormat ->
                opportunityRules.filterByType(eventFormat)?.let {
                    // The event's own format is appended so it is always included, and distinct
                    // removes repeats across rule sequences.
                    it.flatMap { it.sequence } + eventFormat
                }?.distinct() ?: listOf(eventFormat)
            }
        }

        // Placement ids may repeat across formats here; duplicates are removed only when turned
        // into a set for the payload.
        val placementIdsToLook = mutableListOf<String>()
        requiredFormats.forEach { format ->
            val placementIds = waterfallProvider.get(format).all()
                    .map { it.placement.placementId }

            placementIdsToLook.addAll(placementIds)
        }

        // Loaded placements of this ad type that no configured rule references
        val fillPlacements = placementIdsToLook.plus(
                adTypeRegistry.adObjects
                        .values
                        .filter { it.first == event.adType }
                        .map { it.second }
                        .filter { placementId ->
                            !EventDefaults.exclusionRules.rules
                                    .flatMap { rule -> (rule.primary + rule.secondary).map { it.placementId } }
                                    .contains(placementId)
                        }
                        .toSet()
        )

        val blockResult = adSpaceResolver.checkBlocking(event.adType, event.adSpace)

        val payload = AdOpportunityPayload(
                event.adType,
                event.adSpace,
                fillPlacements.isNotEmpty(),
                blockResult.blockedBy.isNotEmpty(),
                fillPlacements.toSet(),
                blockResult.blockedBy.toSet()
        )
        // Sent with no placement id because the event covers the whole ad space, not a single
        // placement.
        val batch = eventSender.create(
                placementId = null,
                eventType = EventType.AdOpportunity,
                payload = payload
        )

        info(AdOpportunityCategory.INSTANCE) {
            batchEventMessage(batch)
        }

        batchEventSender.onReport(batch)
    }

    private fun trackingMessage(event: AdOpportunityEvent) =
            "Tracking ad opportunity event: $event"

    private fun filteredOutMessage() =
            "Event was filtered out: ${EventType.AdOpportunity}"

    private fun batchEventMessage(batch: BatchEvent) =
            "Adding batch event with payload ${batch.payload}"
}
