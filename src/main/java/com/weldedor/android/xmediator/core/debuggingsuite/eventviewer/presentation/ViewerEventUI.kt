package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation

/** One row of the event list: a placement's latest event, as ViewerEventMapper.toUI builds it. */
internal data class ViewerEventUI(
    val uuid: String?,
    val lifecycleId: String,
    val placementId: String,
    val placementName: String?,
    val eventIndex: Int,
    val timestamp: Long,
    val iconResId: Int,
    val chipText: Int,
    val chipTextStyle: Int,
    val chipBackground: Int,
    val mediationName: String,
    val mediationNameVisibility: Int,
    val adNetworkName: String?,
    val adNetworkNameVisibility: Int,
) {
    /** The id takes a second line when no placement name is shown under it. */
    val placementIdMaxLines: Int get() = if (placementName == null) 2 else 1
}
