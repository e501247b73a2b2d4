package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain

import com.weldedor.android.xmediator.core.internal.AdFormat2

// iaf rule info
data class IAFRuleInfo(
    val sequence: List<AdFormat2>,
    val minValueRatio: Float,
    val requireTargetValue: Boolean,
)
