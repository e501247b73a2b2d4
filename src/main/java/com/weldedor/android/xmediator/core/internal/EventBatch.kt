package com.weldedor.android.xmediator.core.internal

/**
 * The events one flush sends, with what the request carries beside them: the send time every
 * event's age is measured against, the app details, the behavioral stats and the test flags.
 */
internal data class EventBatch(
    val events: List<BatchEvent>,
    val nowMillis: Long,
    val clientData: AppDetails,
    val bidResponse: BidResponse?,
    val test: Boolean,
    val verbose: Boolean,
)
