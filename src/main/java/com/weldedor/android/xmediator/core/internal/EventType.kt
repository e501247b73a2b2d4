/*
 * Since events are named by the constants themselves, renaming a constant changes the name sent
 * and the one looked up.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Kinds of events the SDK reports in its event batches; the constant's name is the event name sent
 * and the one the server's events config (sampling lists, batch triggers) names.
 */
internal enum class EventType {
    MatchedRequest,
    UnmatchedRequest,
    Impression,
    ImpressionError,
    Click,
    Clicked,
    Closed,
    EarnedReward,
    AdOpportunity,
    AppEvent,
    Plugin,
    SdkState,
    SdkBiddersLoadingStarted,
    SdkBiddersLoadingStopped,
    SdkBiddersLoadingFailed,
    SdkBiddersLoadingTimedOut,
    SDK_EVENT;

    /**
     * findByName scans entries for an exact, case-sensitive match: "Click" finds Click, while
     * "click" gives null.
     */
    companion object {
        /** The event type with this name, or null for a name the SDK does not know. */
        fun findByName(name: String): EventType? = entries.firstOrNull { it.name == name }
    }
}
