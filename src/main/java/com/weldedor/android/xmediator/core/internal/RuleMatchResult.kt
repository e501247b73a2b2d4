package com.weldedor.android.xmediator.core.internal

/** Whether a capping rule applies to an ad type and ad space and all its conditions hold. */
enum class RuleMatchResult { MATCH, NO_MATCH }
