package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain

/** One AB test whose group the developer forced: test [id] and [group] name. */
data class TargetAB(
    val id: Int,
    val group: String,
)
