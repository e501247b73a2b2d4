/*
 * Holds one numbered history step of an event detail, with its instance details and drawing
 * settings.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

internal data class EventDetailHistoryUI(
    val eventNumber: Int,
    val eventName: String,
    val instancesDetail: List<ViewerEventInstanceUI>,
    val topDividerVisibility: Int,
    val backgroundResId: Int,
    val showDashedLine: Boolean,
    val bottomDividerVisibility: Int
) : EventDetailUI()
