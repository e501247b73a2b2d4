/*
 * Records an ad opportunity for an ad type and ad space as a batched analytics event. track logs
 * the event, then drops it unless the type's default event filter accepts AdOpportunity events. It
 * then works out which ad formats to inspect, collects placement ids from their waterfalls and
 * from loaded ads of the same type, and asks the ad space resolver whether the space is blocked.
 * All of this goes into one payload, which the session creator turns into a batch event for the
 * batcher.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class AdOpportunityTracker(
        private val eventSender: SessionCreator,
        private val batchEventSender: EventBatcher2,
        private val adSpaceResolver: AdSpaceResolver,
        private val waterfallProvider: AdPromiseCache,
        private val adTypeRegistry: LoadedAdStore,
        private val opportunityRules: (AdFormat2) -> List<RuleConfig2>?
) : AdOpportunityListener {

    /**
     * Each call appends at most one batch event; an event rejected by the filter returns before
     * any waterfall, store or resolver is touched.
     */
    override suspend fun track(event: AdOpportunityEvent) {
        XMediatorLogger.info(Category(AdOpportunityCategory.TAG)) {
            trackingMessage(event)
        }

        if (!EventDefaults.eventFilterFor(event.adType).matches(EventType.AdOpportunity)) {
            XMediatorLogger.info(Category(AdOpportunityCategory.TAG)) {
                filteredOutMessage()
            }
            return
        }

        // Legacy tracking inspects only the event's own format. Otherwise every AdFormat2 in the
        // rule sequences for that format is added, e.g. sequences holding itt and rew for an
        // interstitial give [itt, rew, itt], and distinct reduces that to [itt, rew]. Null rules
        // fall back to the event's format alone.
        val requiredFormats = if (XMediatorToggles.useLegacyAdOpportunityTracking) {
            listOf(
                    event.adType.let {
                        when (it) {
                            AdType.BANNER -> AdFormat2.banPhone
                            AdType.INTERSTITIAL -> AdFormat2.itt
                            AdType.REWARDED -> AdFormat2.rew
                            AdType.APP_OPEN -> AdFormat2.apo
                            AdType.NATIVE -> AdFormat2.nativeStandard
                        }
                    }
            )
        } else {
            event.adType.let {
                when (it) {
                    AdType.BANNER -> AdFormat2.banPhone
                    AdType.INTERSTITIAL -> AdFormat2.itt
                    AdType.REWARDED -> AdFormat2.rew
                    AdType.APP_OPEN -> AdFormat2.apo
                    AdType.NATIVE -> AdFormat2.nativeStandard
                }
            }.let { eventFormat ->
                opportunityRules(eventFormat)?.let {
                    it.flatMap { it.sequence.filterIsInstance<AdFormat2>() } + eventFormat
                }?.distinct() ?: listOf(eventFormat)
            }
        }

        val placementIdsToLook = mutableListOf<String>()
        // getOrCreate may build a waterfall for a format that is not yet cached. Placement ids
        // repeated across formats are kept in this list and only removed by toSet in the payload.
        requiredFormats.forEach { format ->
            val placementIds = waterfallProvider.getOrCreate(format).allInstances
                    .map { it.placement.placementId }

            placementIdsToLook.addAll(placementIds)
        }

        // Loaded placements of this ad type
        val fillPlacements = placementIdsToLook.plus(
                adTypeRegistry.adObjects
                        .values
                        .filter { it.first == event.adType }
                        .map { it.second }
                        .toSet()
        )

        val blockResult = adSpaceResolver.checkBlocking(event.adType, event.adSpace)

        // The fill flag is true when either source gave any id, so a format with any waterfall
        // instance counts as filled even with nothing loaded; the blocked flag is true when
        // blockedBy has any entry.
        val payload = AdOpportunityPayload(
                event.adType,
                event.adSpace,
                fillPlacements.isNotEmpty(),
                blockResult.blockedBy.isNotEmpty(),
                fillPlacements.toSet(),
                blockResult.blockedBy.toSet()
        )
        // Sent with no id of its own (a random one is made) because the event covers the whole ad
        // space, not a single placement.
        val batch = eventSender.createSession(
                null,
                EventType.AdOpportunity,
                payload
        )

        XMediatorLogger.info(Category(AdOpportunityCategory.TAG)) {
            batchEventMessage(batch)
        }

        batchEventSender.append(batch)
    }

    private fun trackingMessage(event: AdOpportunityEvent) =
            "Tracking ad opportunity event: $event"

    private fun filteredOutMessage() =
            "Event was filtered out: ${EventType.AdOpportunity}"

    private fun batchEventMessage(batch: BatchEvent) =
            "Adding batch event with payload ${batch.payload}"
}
