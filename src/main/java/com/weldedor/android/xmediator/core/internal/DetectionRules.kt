package com.weldedor.android.xmediator.core.internal

/** IAF detection rules of the ad repository, per fullscreen ad type; null means no rules for it. */
internal data class DetectionRules(
    val interstitial: List<RuleConfig2>?,
    val rewarded: List<RuleConfig2>?,
    val appOpen: List<RuleConfig2>?,
)
