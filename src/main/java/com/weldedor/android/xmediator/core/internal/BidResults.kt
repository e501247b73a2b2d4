package com.weldedor.android.xmediator.core.internal

/** The bids a waterfall request reports: server bids ([primary]), then client bids ([secondary]). */
internal data class BidResults(
    val primary: List<ServerBidResult>,
    val secondary: List<BidResult>,
)
