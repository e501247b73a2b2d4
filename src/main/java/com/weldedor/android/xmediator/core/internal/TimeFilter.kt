package com.weldedor.android.xmediator.core.internal

/** A filter of the stored impressions that impression metrics are counted over. */
internal abstract class TimeFilter
