package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain

/** Debugging data sent with init and waterfall requests: the AB groups forced from the suite. */
data class Debugging(
    val targetedABs: List<TargetAB>,
    val excludeEps: Boolean,
)
