/*
 * Groups optional event-type lists per ad format, from banner to native.
 */
package com.weldedor.android.xmediator.core.internal

internal data class EventsSampling(
    val banner: List<EventType>?,
    val interstitial: List<EventType>?,
    val rewarded: List<EventType>?,
    val appOpen: List<EventType>?,
    val native: List<EventType>?,
)
