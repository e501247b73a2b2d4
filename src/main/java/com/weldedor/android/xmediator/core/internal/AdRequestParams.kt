package com.weldedor.android.xmediator.core.internal

/** A `waterfall/next` request: its body, and the load it belongs to. */
internal data class AdRequestParams(
    val body: WaterfallResultRequestDTO,
    val adLifecycle: AdLifecycle,
    val placementId: String,
    val adType: String,
)
