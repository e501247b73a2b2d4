package com.weldedor.android.xmediator.core.internal

/** Metric window "lifetime": everything stored counts. */
object AllWindow : AbstractStatsSource()
