/*
 * Turns viewer-event domain records into UI models for the event viewer screens. toDetails
 * flattens a list of placements into one list where each placement contributes a header followed
 * by its numbered event history rows. toUI maps each enriched event to a single summary row. Both
 * paths use the companion's getEventTypeLabel and getChipStyles, so a given event type gets the
 * same label and chip colours everywhere. No state is kept between calls.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EnrichedPlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EnrichedViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.ViewerEventUI
import com.weldedor.android.xmediator.core.internal.DefaultsHolder
import com.weldedor.android.xmediator.core.internal.MediationNetworkMappingService
import com.weldedor.android.xmediator.core.internal.NetworkMapping
import com.weldedor.android.xmediator.core.internal.UnusedResult

internal class ViewerEventMapper(
    @Suppress("unused")
    private val networkMappingService: MediationNetworkMappingService
) {

    /**
     * Output order follows the input: for each placement, its header comes first, then one history
     * row per entry of placementDetails.events, in that list's order.
     */
    fun toDetails(list: List<EnrichedPlacementDetails>) = EventDetailsUI(
        list.flatMap { enrichedPlacementDetails ->
            val placementDetails = enrichedPlacementDetails.placementDetails
            // Rows are numbered downward, with realIndex = size - index. For example, with 3
            // events, indexes 0, 1 and 2 get numbers 3, 2 and 1. Only index 0 shows the top
            // divider. Only the row numbered 1 gets the bottom-rounded background and the bottom
            // divider, and it hides the dashed line. A single event therefore gets both dividers.
            val events = placementDetails.events.mapIndexed { index, viewerEvent ->
                val realIndex = placementDetails.events.size.minus(index)
                // instancesDetail is empty when loadResult or its instances is null. UnusedResult
                // entries are dropped before mapping, so they never reach the view.
                EventDetailHistoryUI(
                    eventNumber = realIndex,
                    eventName = viewerEvent.type.name,
                    instancesDetail = viewerEvent.loadResult?.instances
                        ?.filter { it !is UnusedResult }
                        ?.map { action ->
                            // Falls back to an empty mapping when no default exists for the network
                            val mapping = DefaultsHolder
                                .defaults[action.information.mediationKey.name] as? NetworkMapping
                                ?: NetworkMapping(action.information.mediationKey.name, emptyMap())
                            ViewerEventInstanceUI.from(action, mapping)
                        }.orEmpty(),
                    topDividerVisibility = if (index == 0) View.VISIBLE else View.GONE,
                    backgroundResId = if (realIndex == 1) {
                        R.drawable.com_weldedor_drawable_background_event_rounded_white_bottom
                    } else {
                        R.drawable.com_weldedor_drawable_background_event_white
                    },
                    showDashedLine = realIndex != 1,
                    bottomDividerVisibility = if (realIndex == 1) View.VISIBLE else View.GONE
                )
            }
            // The header's icon, timestamp and chip come from mostRecentEvent, not from any row
            // built above.
            val mostRecent = placementDetails.mostRecentEvent
            val (chipTextStyle, chipBackground) = getChipStyles(mostRecent.type)

            // Each visibility is derived from whether its name is null. EventDetailHeaderView can
            // then apply it directly without checking the name itself. The when over adType has no
            // else branch, so it must list every AdType value. A new value needs an icon both here
            // and in toUI.
            val header = EventDetailHeaderUI(
                uuid = placementDetails.uuid,
                lifecycleId = placementDetails.lifecycleId,
                iconResId = when (mostRecent.adType) {
                    AdType.APP_OPEN -> R.drawable.com_weldedor_drawable_icon_ad_type_apo
                    AdType.BANNER -> R.drawable.com_weldedor_drawable_icon_ad_type_ban
                    AdType.INTERSTITIAL -> R.drawable.com_weldedor_drawable_icon_ad_type_itt
                    AdType.REWARDED -> R.drawable.com_weldedor_drawable_icon_ad_type_rew
                    AdType.NATIVE -> R.drawable.com_weldedor_drawable_icon_ad_type_nat

                },
                placementId = placementDetails.placementId,
                placementName = enrichedPlacementDetails.placementName,
                timestamp = mostRecent.timestamp,
                chipText = getEventTypeLabel(mostRecent.type),
                chipTextStyle = chipTextStyle,
                mediationName = placementDetails.mediationName,
                mediationNameVisibility = if (placementDetails.mediationName != null) {
                    View.VISIBLE
                } else {
                    View.GONE
                },
                adNetworkName = placementDetails.adNetworkName,
                adNetworkNameVisibility = if (placementDetails.adNetworkName != null) {
                    View.VISIBLE
                } else {
                    View.GONE
                },
                chipBackground = chipBackground
            )

            // Prepending the header makes every placement's section start with it; flatMap then
            // joins the sections.
            listOf(header) + events
        }
    )

    /**
     * Each event becomes one row with eventIndex fixed at 1. The mediation and ad network names
     * are read only from the load result's first adapter instance.
     */
    fun toUI(events: List<EnrichedViewerEvent>) =
        events.map {
            val viewerEvent = it.event
            val placementName = it.placementName
            val (chipTextStyle, chipBackground) = getChipStyles(viewerEvent.type)
            // A null loadResult or a missing first adapter instance makes both names null, which
            // hides both labels. The mediation name is then passed as an empty string, while
            // adNetworkName stays nullable.
            val mediationName = viewerEvent.loadResult?.firstAdapterInstance?.mapping?.name
            val adNetworkName = viewerEvent.loadResult?.firstAdapterInstance?.getMappedSubNetwork()

            ViewerEventUI(
                uuid = viewerEvent.uuid,
                lifecycleId = viewerEvent.lifecycleId,
                placementId = viewerEvent.placementId,
                placementName = placementName,
                eventIndex = 1,
                timestamp = viewerEvent.timestamp,
                iconResId = when (viewerEvent.adType) {
                    AdType.APP_OPEN -> R.drawable.com_weldedor_drawable_icon_ad_type_apo
                    AdType.BANNER -> R.drawable.com_weldedor_drawable_icon_ad_type_ban
                    AdType.INTERSTITIAL -> R.drawable.com_weldedor_drawable_icon_ad_type_itt
                    AdType.REWARDED -> R.drawable.com_weldedor_drawable_icon_ad_type_rew
                    AdType.NATIVE -> R.drawable.com_weldedor_drawable_icon_ad_type_nat
                },
                chipText = getEventTypeLabel(viewerEvent.type),
                chipTextStyle = chipTextStyle,
                chipBackground = chipBackground,
                mediationName = mediationName.orEmpty(),
                mediationNameVisibility = if (mediationName != null) View.VISIBLE else View.GONE,
                adNetworkName = adNetworkName,
                adNetworkNameVisibility = if (adNetworkName != null) View.VISIBLE else View.GONE
            )
        }

    companion object {

        /**
         * Some types share a label, so the chip cannot tell them apart. AdReceivedFromBuffer shows
         * the matched-request text, and StartedBuffering shows the loading text.
         */
        @StringRes
        fun getEventTypeLabel(type: ViewerEvent.Type): Int = when (type) {
            ViewerEvent.Type.Created -> R.string.com_weldedor_string_event_type_created
            ViewerEvent.Type.MatchedRequest -> R.string.com_weldedor_string_event_type_matched_request
            ViewerEvent.Type.Impression -> R.string.com_weldedor_string_event_type_impression
            ViewerEvent.Type.Clicked -> R.string.com_weldedor_string_event_type_clicked
            ViewerEvent.Type.AdReceivedFromBuffer -> R.string.com_weldedor_string_event_type_matched_request
            ViewerEvent.Type.EarnedReward -> R.string.com_weldedor_string_event_type_earned_reward
            ViewerEvent.Type.StartedBuffering -> R.string.com_weldedor_string_event_type_loading
            ViewerEvent.Type.Loading -> R.string.com_weldedor_string_event_type_loading
            ViewerEvent.Type.FailedRequest -> R.string.com_weldedor_string_event_type_failed_request
            ViewerEvent.Type.UnmatchedRequest -> R.string.com_weldedor_string_event_type_unmatched_request
            ViewerEvent.Type.ImpressionError -> R.string.com_weldedor_string_event_type_impression_error
            ViewerEvent.Type.Closed -> R.string.com_weldedor_string_event_type_closed
            ViewerEvent.Type.Destroyed -> R.string.com_weldedor_string_event_type_destroyed
        }

        /**
         * Returns the chip text appearance first and the background drawable second; callers
         * destructure in that order. The types fall into four groups: green, yellow, red and gray.
         * Because the when has no else branch, a new ViewerEvent.Type must be added to a group
         * here and to getEventTypeLabel.
         */
        @StyleRes
        @DrawableRes
        fun getChipStyles(type: ViewerEvent.Type): Pair<Int, Int> = when (type) {
            ViewerEvent.Type.Created,
            ViewerEvent.Type.MatchedRequest,
            ViewerEvent.Type.Impression,
            ViewerEvent.Type.Clicked,
            ViewerEvent.Type.AdReceivedFromBuffer,
            ViewerEvent.Type.EarnedReward
            -> Pair(
                R.style.DebuggingSuiteTheme_Text_Chip_Green,
                R.drawable.com_weldedor_drawable_chip_background_green
            )

            ViewerEvent.Type.StartedBuffering,
            ViewerEvent.Type.Loading
            -> Pair(
                R.style.DebuggingSuiteTheme_Text_Chip_Yellow,
                R.drawable.com_weldedor_drawable_chip_background_yellow
            )

            ViewerEvent.Type.FailedRequest,
            ViewerEvent.Type.UnmatchedRequest,
            ViewerEvent.Type.ImpressionError
            -> Pair(
                R.style.DebuggingSuiteTheme_Text_Chip_Red,
                R.drawable.com_weldedor_drawable_chip_background_red
            )

            ViewerEvent.Type.Closed,
            ViewerEvent.Type.Destroyed
            -> Pair(
                R.style.DebuggingSuiteTheme_Text_Chip_Gray,
                R.drawable.com_weldedor_drawable_chip_background_gray
            )
        }
    }
}
