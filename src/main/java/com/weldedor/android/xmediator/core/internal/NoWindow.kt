package com.weldedor.android.xmediator.core.internal

/** Metric window "current_session": only the current session counts. */
object NoWindow : AbstractStatsSource()
