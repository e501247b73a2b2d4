package com.weldedor.android.xmediator.core.internal

/** The window a capping metric is counted over: NoWindow, AllWindow or a RollingWindow. */
sealed class AbstractStatsSource
