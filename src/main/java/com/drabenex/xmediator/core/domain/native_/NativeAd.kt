package com.drabenex.xmediator.core.domain.native_

/** One native ad request of an auto-refreshing native placement. */
data class NativeAd(
    val uuid: String,
    val adUnit: String,
    val placement: String?,
    val customParams: Map<String, Any>?,
    val creativeSolutionAvoidTimeMilliseconds: Long?,
)
