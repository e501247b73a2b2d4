/*
 * An immutable holder for one waterfall's settings: its id, adapter instances, confidence
 * threshold and timeout, refresh record, next phase, and optional extra resolution time.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.time.Duration

internal data class Waterfall(
    val id: String,
    val adLifecycle: AdLifecycle,
    val instances: List<WaterfallAdapterConfiguration>,
    val confidenceThreshold: Int,
    val confidenceTimeout: Long,
    val autoRefresh: BaseRecord,
    val notifyParams: Map<String, Any?>?,
    val nextPhase: NextPhase?,
    val serverBidsInstanceCaching: Boolean,
    val waterfallInfo: WaterfallInfo,
    val resolutionExtraTime: Duration?
)
