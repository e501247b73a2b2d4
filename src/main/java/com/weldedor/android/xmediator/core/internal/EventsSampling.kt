package com.weldedor.android.xmediator.core.internal

/**
 * Per ad format lists; null means no sampling list was given.
 */
internal data class EventsSampling(
    val banner: List<String>?,
    val interstitial: List<String>?,
    val rewarded: List<String>?,
    val appOpen: List<String>?,
    val native: List<String>?,
)
